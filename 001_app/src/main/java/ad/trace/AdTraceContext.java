/*
 * Holds a trace context made of a meta record, an app id, an optional attempt id and three
 * optional version strings. Instances are built in one of two ways: directly, or through the
 * deserialization constructor, which uses a bitmask of the properties seen in the input.
 * copyWithAdPluginVersion derives a copy that carries a fixed ad plugin version. isValid checks
 * the ids against format rules and relies on AdTraceValidator.isUuid for the UUID checks. equals,
 * hashCode and toString cover all six properties.
 */
package ad.trace;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;

import java.util.regex.Pattern;

public final class AdTraceContext {
    public static final AdTraceContextCompanion Companion = new AdTraceContextCompanion();
    public final String adPluginVersion;
    public final String appId;
    public final String attemptId;
    public final String hostVersion;
    public final AdTraceMeta meta;
    public final String mainPluginVersion;

    public AdTraceContext(AdTraceMeta meta, String appId, String attemptId, String hostVersion, String mainPluginVersion, String adPluginVersion) {
        // Only appId is null-checked here, so a null appId throws NullPointerException before any
        // field is assigned.
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.meta = meta;
        this.appId = appId;
        this.attemptId = attemptId;
        this.hostVersion = hostVersion;
        this.mainPluginVersion = mainPluginVersion;
        this.adPluginVersion = adPluginVersion;
    }

    // Deserialization constructor: bits of seenMask mark the properties that were present; meta and appId are required.
    public AdTraceContext(int seenMask, AdTraceMeta meta, String appId, String attemptId, String hostVersion, String mainPluginVersion, String adPluginVersion) {
        // Bits 1 (meta) and 2 (appId) must both be set. For example, mask 5 (meta and attemptId)
        // fails because bit 2 is clear, and the exception reports the seen mask against the
        // required mask 3. The throw null after the call is never reached, because
        // throwMissingFieldException always throws.
        if (3 != (seenMask & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 3, AdTraceContextSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.meta = meta;
        this.appId = appId;
        // Each optional property falls back to null when its bit is clear, so an argument value is
        // ignored unless the decoder marked it as seen.
        if ((seenMask & 4) == 0) {
            this.attemptId = null;
        } else {
            this.attemptId = attemptId;
        }
        if ((seenMask & 8) == 0) {
            this.hostVersion = null;
        } else {
            this.hostVersion = hostVersion;
        }
        if ((seenMask & 16) == 0) {
            this.mainPluginVersion = null;
        } else {
            this.mainPluginVersion = mainPluginVersion;
        }
        if ((seenMask & 32) == 0) {
            this.adPluginVersion = null;
        } else {
            this.adPluginVersion = adPluginVersion;
        }
    }

    // Copies the context with ad plugin version "26"; hostVersion and mainPluginVersion are kept only when bits 8 and 16 of keepMask are set.
    public static AdTraceContext copyWithAdPluginVersion(AdTraceContext context, int keepMask) {
        // attemptId is always copied and the source's adPluginVersion is always discarded. For
        // example, keepMask 8 keeps hostVersion and nulls mainPluginVersion, while keepMask 0
        // drops both.
        AdTraceMeta meta = context.meta;
        String appId = context.appId;
        String attemptId = context.attemptId;
        String hostVersion = (keepMask & 8) != 0 ? context.hostVersion : null;
        String mainPluginVersion = (keepMask & 16) != 0 ? context.mainPluginVersion : null;
        // These checks run after the fields have been read, so a null meta or appId on the source
        // context fails here with the field's name. A null context fails earlier, on the first
        // field read.
        Intrinsics.checkNotNullParameter(meta, "meta");
        Intrinsics.checkNotNullParameter(appId, "appId");
        return new AdTraceContext(meta, appId, attemptId, hostVersion, mainPluginVersion, "26");
    }

    public final boolean isValid() {
        // The conditions short-circuit from left to right. schemaVersion must be exactly 1 and
        // materialId must be positive. deliveryId must be a canonical UUID. appId must match the
        // pattern in full, meaning 1 to 64 letters, digits, underscores or hyphens. attemptId may
        // be null, but if it is set it must also be a canonical UUID. For example, appId
        // "my-app_1" passes, "my app" fails on the space, and a 65-character id fails on length.
        // The pattern is compiled again on each call.
        return this.meta.schemaVersion == 1 && this.meta.materialId > 0 && AdTraceValidator.isUuid(this.meta.deliveryId) && Pattern.compile("[A-Za-z0-9_-]{1,64}").matcher(this.appId).matches() && (this.attemptId == null || AdTraceValidator.isUuid(this.attemptId));
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdTraceContext)) {
            return false;
        }
        AdTraceContext other = (AdTraceContext) obj;
        // Compares all six properties with null-aware equality, matching the fields that hashCode
        // combines.
        return Intrinsics.areEqual(this.meta, other.meta) && Intrinsics.areEqual(this.appId, other.appId) && Intrinsics.areEqual(this.attemptId, other.attemptId) && Intrinsics.areEqual(this.hostVersion, other.hostVersion) && Intrinsics.areEqual(this.mainPluginVersion, other.mainPluginVersion) && Intrinsics.areEqual(this.adPluginVersion, other.adPluginVersion);
    }

    public int hashCode() {
        // Combines the fields with multiplier 31 in this order: meta, appId, attemptId,
        // hostVersion, mainPluginVersion, adPluginVersion. A null optional field contributes 0,
        // but meta and appId are dereferenced directly.
        int result = ((this.meta.hashCode() * 31) + this.appId.hashCode()) * 31;
        result = (result + (this.attemptId == null ? 0 : this.attemptId.hashCode())) * 31;
        result = (result + (this.hostVersion == null ? 0 : this.hostVersion.hashCode())) * 31;
        result = (result + (this.mainPluginVersion == null ? 0 : this.mainPluginVersion.hashCode())) * 31;
        return result + (this.adPluginVersion != null ? this.adPluginVersion.hashCode() : 0);
    }

    public String toString() {
        return "AdTraceContext(meta=" + this.meta + ", appId=" + this.appId + ", attemptId=" + this.attemptId + ", hostVersion=" + this.hostVersion + ", mainPluginVersion=" + this.mainPluginVersion + ", adPluginVersion=" + this.adPluginVersion + ")";
    }
}
