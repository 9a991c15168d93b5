/*
 * Holds one pending health delivery: the counter reason, the count it covers, and the validated
 * event to send. It compares and hashes field by field. Its serial descriptor lists three required
 * elements, which the mask-checking constructor uses to report missing ones.
 */
package ad.trace;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class ReliableHealthDelivery<E> {

    public static final ReliableHealthDeliveryCompanion Companion = new ReliableHealthDeliveryCompanion();

    public final String reason;
    public final long through;
    public final Object event;

    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.ReliableHealthDelivery", null, 3);
        serialDescriptor.addElement("reason", false);
        serialDescriptor.addElement("through", false);
        serialDescriptor.addElement("event", false);
        descriptor = serialDescriptor;
    }

    public ReliableHealthDelivery(String reason, long through, Object event) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
        this.through = through;
        this.event = event;
    }

    /**
     * Bits 1, 2 and 4 of seen0 mark reason, through and event as read, and all three are required;
     * a mask of 5, with through missing, throws a missing-field exception.
     */
    public ReliableHealthDelivery(int seen0, String reason, long through, Object event) {
        if (7 != (seen0 & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen0, 7, descriptor);
            throw null;
        }
        this.reason = reason;
        this.through = through;
        this.event = event;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReliableHealthDelivery)) return false;
        ReliableHealthDelivery that = (ReliableHealthDelivery) other;
        if (!Intrinsics.areEqual(this.reason, that.reason)) return false;
        if (this.through != that.through) return false;
        if (!Intrinsics.areEqual(this.event, that.event)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int reasonHash = this.reason.hashCode();
        int throughHash = Long.hashCode(this.through);
        Object event = this.event;
        int eventHash = event == null ? 0 : event.hashCode();
        // Combines as (reasonHash * 31 + throughHash) * 31 + eventHash, where a null event adds 0.
        return ((reasonHash * 31 + throughHash) * 31) + eventHash;
    }

    @Override
    public final String toString() {
        return "ReliableHealthDelivery(reason=" + this.reason + ", through=" + this.through + ", event=" + this.event + ")";
    }
}
