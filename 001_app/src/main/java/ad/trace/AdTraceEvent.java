/*
 * Holds one ad trace event as 21 public final fields, in the order of the serializer's element
 * indices 0 to 20. The full constructor rejects null for the six required strings. The mask
 * constructor, used when reading, first checks through req that every required element was read,
 * then turns each unread optional element into null (traceRevision into 1) and delegates to the
 * full one. equals and hashCode cover all 21 fields, so two events that share an eventId but
 * differ elsewhere are unequal.
 */
package ad.trace;

import java.util.Objects;

/**
 * One traced ad event, in the 21-element order of AdTraceEventSerializer. eventId, deliveryId,
 * appId, eventName, producer, eventTime and result are required; the rest are optional.
 */
public final class AdTraceEvent {
    public static final AdTraceEventCompanion Companion = new AdTraceEventCompanion();
    public final String eventId;
    public final String deliveryId;
    public final String attemptId;
    public final String appId;
    public final String eventName;
    public final String producer;
    /**
     * A primitive long; AdTracer fills it from System.currentTimeMillis().
     */
    public final long eventTime;
    /**
     * Boxed so an event without a duration carries null rather than 0.
     */
    public final Long elapsedMs;
    public final String result;
    public final String reason;
    public final String hostVersion;
    public final String mainPluginVersion;
    public final String adPluginVersion;
    /**
     * The counts are boxed for the same reason: null means not reported, which is distinct from a
     * count of 0.
     */
    public final Integer imageTotalCount;
    public final Integer imageSuccessCount;
    public final Integer urlTotalCount;
    public final Integer urlSuccessCount;
    public final String imageReason;
    public final String urlReason;
    /**
     * AdTracer writes 2 here; an event read back without this element gets 1 from the mask
     * constructor.
     */
    public final int traceRevision;
    public final AdTraceDetails details;

    public AdTraceEvent(String eventId, String deliveryId, String attemptId, String appId, String eventName, String producer, long eventTime, Long elapsedMs, String result, String reason, String hostVersion, String mainPluginVersion, String adPluginVersion, Integer imageTotalCount, Integer imageSuccessCount, Integer urlTotalCount, Integer urlSuccessCount, String imageReason, String urlReason, int traceRevision, AdTraceDetails details) {
        // Only the six required strings are checked; attemptId and every other optional reference
        // may be null, and eventTime, a primitive, needs no check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventId, "eventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deliveryId, "deliveryId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appId, "appId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventName, "eventName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(producer, "producer");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "result");
        this.eventId = eventId;
        this.deliveryId = deliveryId;
        this.attemptId = attemptId;
        this.appId = appId;
        this.eventName = eventName;
        this.producer = producer;
        this.eventTime = eventTime;
        this.elapsedMs = elapsedMs;
        this.result = result;
        this.reason = reason;
        this.hostVersion = hostVersion;
        this.mainPluginVersion = mainPluginVersion;
        this.adPluginVersion = adPluginVersion;
        this.imageTotalCount = imageTotalCount;
        this.imageSuccessCount = imageSuccessCount;
        this.urlTotalCount = urlTotalCount;
        this.urlSuccessCount = urlSuccessCount;
        this.imageReason = imageReason;
        this.urlReason = urlReason;
        this.traceRevision = traceRevision;
        this.details = details;
    }

    // Deserialization constructor: bit n of seenMask marks element n as read. The seven required
    // elements (mask 379) must all be there; a missing optional one is null, traceRevision 1.
    public AdTraceEvent(int seenMask, String eventId, String deliveryId, String attemptId, String appId, String eventName, String producer, long eventTime, Long elapsedMs, String result, String reason, String hostVersion, String mainPluginVersion, String adPluginVersion, Integer imageTotalCount, Integer imageSuccessCount, Integer urlTotalCount, Integer urlSuccessCount, String imageReason, String urlReason, int traceRevision, AdTraceDetails details) {
        // Java requires this(...) to come first, so the required check runs inside the first
        // argument, before the full constructor's own checks. Each optional value is kept only if
        // its bit is set: with bit 7 (128) clear, elapsedMs becomes null whatever value was
        // passed.
        this(req(seenMask, eventId), deliveryId, (seenMask & 4) == 0 ? null : attemptId, appId, eventName, producer, eventTime,
                (seenMask & 128) == 0 ? null : elapsedMs, result, (seenMask & 512) == 0 ? null : reason,
                (seenMask & 1024) == 0 ? null : hostVersion, (seenMask & 2048) == 0 ? null : mainPluginVersion,
                (seenMask & 4096) == 0 ? null : adPluginVersion, (seenMask & 8192) == 0 ? null : imageTotalCount,
                (seenMask & 16384) == 0 ? null : imageSuccessCount, (seenMask & 32768) == 0 ? null : urlTotalCount,
                (seenMask & 65536) == 0 ? null : urlSuccessCount, (seenMask & 131072) == 0 ? null : imageReason,
                (seenMask & 262144) == 0 ? null : urlReason, (seenMask & 524288) == 0 ? 1 : traceRevision,
                (seenMask & 1048576) == 0 ? null : details);
    }

    private static String req(int seenMask, String eventId) {
        // 379 is bits 0, 1, 3, 4, 5, 6 and 8 (1+2+8+16+32+64+256): eventId, deliveryId, appId,
        // eventName, producer, eventTime and result. A stored event lacking result has bit 8
        // clear, so mask & 379 differs from 379 and a missing-field error naming the absent
        // elements is thrown.
        if (379 != (seenMask & 379)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenMask, 379, AdTraceEventSerializer.INSTANCE.getDescriptor());
        }
        // eventId comes back untouched and becomes the first argument only once the check has
        // passed.
        return eventId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdTraceEvent)) return false;
        AdTraceEvent o = (AdTraceEvent) obj;
        // Primitives are compared first. The required strings use equals directly and cannot be
        // null here, because the constructor rejects null for them. Optional fields go through
        // Objects.equals, where two nulls count as equal.
        return eventTime == o.eventTime && traceRevision == o.traceRevision && eventId.equals(o.eventId) && deliveryId.equals(o.deliveryId)
                && Objects.equals(attemptId, o.attemptId) && appId.equals(o.appId) && eventName.equals(o.eventName) && producer.equals(o.producer)
                && Objects.equals(elapsedMs, o.elapsedMs) && result.equals(o.result) && Objects.equals(reason, o.reason)
                && Objects.equals(hostVersion, o.hostVersion) && Objects.equals(mainPluginVersion, o.mainPluginVersion)
                && Objects.equals(adPluginVersion, o.adPluginVersion) && Objects.equals(imageTotalCount, o.imageTotalCount)
                && Objects.equals(imageSuccessCount, o.imageSuccessCount) && Objects.equals(urlTotalCount, o.urlTotalCount)
                && Objects.equals(urlSuccessCount, o.urlSuccessCount) && Objects.equals(imageReason, o.imageReason)
                && Objects.equals(urlReason, o.urlReason) && Objects.equals(details, o.details);
    }

    @Override
    public int hashCode() {
        // Hashes the same 21 fields that equals compares, boxing eventTime and traceRevision, so
        // equal events get equal hashes.
        return Objects.hash(eventId, deliveryId, attemptId, appId, eventName, producer, eventTime, elapsedMs, result, reason, hostVersion, mainPluginVersion, adPluginVersion, imageTotalCount, imageSuccessCount, urlTotalCount, urlSuccessCount, imageReason, urlReason, traceRevision, details);
    }

    @Override
    public String toString() {
        return "AdTraceEvent(eventId=" + eventId + ", deliveryId=" + deliveryId + ", attemptId=" + attemptId + ", appId=" + appId + ", eventName=" + eventName + ", producer=" + producer + ", eventTime=" + eventTime + ", elapsedMs=" + elapsedMs + ", result=" + result + ", reason=" + reason + ", hostVersion=" + hostVersion + ", mainPluginVersion=" + mainPluginVersion + ", adPluginVersion=" + adPluginVersion + ", imageTotalCount=" + imageTotalCount + ", imageSuccessCount=" + imageSuccessCount + ", urlTotalCount=" + urlTotalCount + ", urlSuccessCount=" + urlSuccessCount + ", imageReason=" + imageReason + ", urlReason=" + urlReason + ", traceRevision=" + traceRevision + ", details=" + details + ")";
    }
}
