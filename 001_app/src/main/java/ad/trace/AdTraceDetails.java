/*
 * Holds nine nullable diagnostic values: a resource kind, key and index, a failure code, and
 * several counts and ages. Each property maps to one bit, from 1 to 256, in the same order in both
 * constructors and in AdTraceDetailsSerializer. The deserialization constructor keeps a value only
 * when its bit is set. The other constructor does the opposite and forces a value to null when its
 * bit is set. equals, hashCode and toString cover all nine properties.
 */
package ad.trace;

import kotlin.jvm.internal.Intrinsics;

public final class AdTraceDetails {
    public static final AdTraceDetailsCompanion Companion = new AdTraceDetailsCompanion();
    public final String failureCode;
    public final Long healthOccurrences;
    public final Long lossCount;
    public final Long oldestPendingAgeMs;
    public final Integer pendingCount;
    public final String resourceKey;
    public final String resourceKind;
    public final Integer resourceIndex;
    public final Integer visibilityBlockers;

    // Deserialization constructor: properties whose bit in seenMask is clear are left null.
    public AdTraceDetails(int seenMask, String resourceKind, String resourceKey, Integer resourceIndex, String failureCode, Long lossCount, Long healthOccurrences, Integer pendingCount, Long oldestPendingAgeMs, Integer visibilityBlockers) {
        // The bits are 1 resourceKind, 2 resourceKey, 4 resourceIndex, 8 failureCode, 16
        // lossCount, 32 healthOccurrences, 64 pendingCount, 128 oldestPendingAgeMs and 256
        // visibilityBlockers. No bit is required, so mask 0 yields an all-null instance, and mask
        // 9 keeps only resourceKind and failureCode.
        if ((seenMask & 1) == 0) {
            this.resourceKind = null;
        } else {
            this.resourceKind = resourceKind;
        }
        if ((seenMask & 2) == 0) {
            this.resourceKey = null;
        } else {
            this.resourceKey = resourceKey;
        }
        if ((seenMask & 4) == 0) {
            this.resourceIndex = null;
        } else {
            this.resourceIndex = resourceIndex;
        }
        if ((seenMask & 8) == 0) {
            this.failureCode = null;
        } else {
            this.failureCode = failureCode;
        }
        if ((seenMask & 16) == 0) {
            this.lossCount = null;
        } else {
            this.lossCount = lossCount;
        }
        if ((seenMask & 32) == 0) {
            this.healthOccurrences = null;
        } else {
            this.healthOccurrences = healthOccurrences;
        }
        if ((seenMask & 64) == 0) {
            this.pendingCount = null;
        } else {
            this.pendingCount = pendingCount;
        }
        if ((seenMask & 128) == 0) {
            this.oldestPendingAgeMs = null;
        } else {
            this.oldestPendingAgeMs = oldestPendingAgeMs;
        }
        if ((seenMask & 256) == 0) {
            this.visibilityBlockers = null;
        } else {
            this.visibilityBlockers = visibilityBlockers;
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdTraceDetails)) {
            return false;
        }
        AdTraceDetails other = (AdTraceDetails) obj;
        // Uses null-aware equality on all nine properties, in the same order as hashCode, so equal
        // instances hash alike.
        return Intrinsics.areEqual(this.resourceKind, other.resourceKind) && Intrinsics.areEqual(this.resourceKey, other.resourceKey) && Intrinsics.areEqual(this.resourceIndex, other.resourceIndex) && Intrinsics.areEqual(this.failureCode, other.failureCode) && Intrinsics.areEqual(this.lossCount, other.lossCount) && Intrinsics.areEqual(this.healthOccurrences, other.healthOccurrences) && Intrinsics.areEqual(this.pendingCount, other.pendingCount) && Intrinsics.areEqual(this.oldestPendingAgeMs, other.oldestPendingAgeMs) && Intrinsics.areEqual(this.visibilityBlockers, other.visibilityBlockers);
    }

    public int hashCode() {
        // Each step adds a field's hash and multiplies by 31, with null counting as 0. An all-null
        // instance therefore hashes to 0: every intermediate result stays 0, and the final null
        // visibilityBlockers adds 0.
        int result = (this.resourceKind == null ? 0 : this.resourceKind.hashCode()) * 31;
        result = (result + (this.resourceKey == null ? 0 : this.resourceKey.hashCode())) * 31;
        result = (result + (this.resourceIndex == null ? 0 : this.resourceIndex.hashCode())) * 31;
        result = (result + (this.failureCode == null ? 0 : this.failureCode.hashCode())) * 31;
        result = (result + (this.lossCount == null ? 0 : this.lossCount.hashCode())) * 31;
        result = (result + (this.healthOccurrences == null ? 0 : this.healthOccurrences.hashCode())) * 31;
        result = (result + (this.pendingCount == null ? 0 : this.pendingCount.hashCode())) * 31;
        result = (result + (this.oldestPendingAgeMs == null ? 0 : this.oldestPendingAgeMs.hashCode())) * 31;
        return result + (this.visibilityBlockers != null ? this.visibilityBlockers.hashCode() : 0);
    }

    public String toString() {
        return "AdTraceDetails(resourceKind=" + this.resourceKind + ", resourceKey=" + this.resourceKey + ", resourceIndex=" + this.resourceIndex + ", failureCode=" + this.failureCode + ", lossCount=" + this.lossCount + ", healthOccurrences=" + this.healthOccurrences + ", pendingCount=" + this.pendingCount + ", oldestPendingAgeMs=" + this.oldestPendingAgeMs + ", visibilityBlockers=" + this.visibilityBlockers + ")";
    }

    // Arguments whose bit in nullMask is set are replaced by null.
    public AdTraceDetails(String resourceKind, String resourceKey, Integer resourceIndex, String failureCode, Long lossCount, Long healthOccurrences, Integer pendingCount, Long oldestPendingAgeMs, Integer visibilityBlockers, int nullMask) {
        // A set bit here forces null, the reverse of the seen mask above, although the
        // bit-to-field order is the same. For example, nullMask 0 keeps every argument, nullMask
        // 511 nulls all nine, and nullMask 24 nulls failureCode and lossCount. Bits above 256 have
        // no effect.
        this.resourceKind = (nullMask & 1) != 0 ? null : resourceKind;
        this.resourceKey = (nullMask & 2) != 0 ? null : resourceKey;
        this.resourceIndex = (nullMask & 4) != 0 ? null : resourceIndex;
        this.failureCode = (nullMask & 8) != 0 ? null : failureCode;
        this.lossCount = (nullMask & 16) != 0 ? null : lossCount;
        this.healthOccurrences = (nullMask & 32) != 0 ? null : healthOccurrences;
        this.pendingCount = (nullMask & 64) != 0 ? null : pendingCount;
        this.oldestPendingAgeMs = (nullMask & 128) != 0 ? null : oldestPendingAgeMs;
        this.visibilityBlockers = (nullMask & 256) != 0 ? null : visibilityBlockers;
    }
}
