package ad.trace;

import l1.a0_2;

/**
 * Field indexes 0, 1, 2 are reason, through and event; decoding and encoding must keep the same
 * order as the descriptor.
 */
public final class ReliableHealthDeliverySerializer implements l1.w_2 {
    private final j1.e_2 descriptor;
    public final h1.a_2 valueSerializer;

    public ReliableHealthDeliverySerializer(h1.a_2 valueSerializer) {
        l1.P_2 descriptor = new l1.P_2("com.fenmero.injector.pluginlib.tracing.ReliableHealthDelivery", this, 3);
        descriptor.l("reason", false);
        descriptor.l("through", false);
        descriptor.l("event", false);
        this.descriptor = descriptor;
        this.valueSerializer = valueSerializer;
    }

    @Override
    public final Object a(k1.b_2 decoder) {
        j1.e_2 descriptor = this.descriptor;
        k1.a_2 input = decoder.r(descriptor);
        int mask = 0;
        String reason = null;
        Object event = null;
        long through = 0L;
        boolean reading = true;
        while (reading) {
            int index = input.h(descriptor);
            switch (index) {
                // -1 means no more fields to read.
                case -1:
                    reading = false;
                    break;
                case 0:
                    reason = input.n(descriptor, 0);
                    // Bits 1, 2 and 4 record which fields were read; the constructor requires all
                    // three.
                    mask |= 1;
                    break;
                case 1:
                    through = input.f(descriptor, 1);
                    mask |= 2;
                    break;
                case 2:
                    event = input.z(descriptor, 2, (h1.a_2) valueSerializer, event);
                    mask |= 4;
                    break;
                // An unknown field index fails the whole decode.
                default:
                    throw new h1.d(index);
            }
        }
        input.o(descriptor);
        return new ReliableHealthDelivery<>(mask, reason, through, event);
    }

    @Override
    public final h1.a_2[] b() {
        // Element serializers in index order: string, long, then the event serializer.
        return new h1.a_2[]{a0_2.a, l1.I_2.a, valueSerializer};
    }

    @Override
    public final void c(n1.q_2 encoder, Object value) {
        ReliableHealthDelivery delivery = (ReliableHealthDelivery) value;
        O0.i_2.e(delivery, "value");
        j1.e_2 descriptor = this.descriptor;
        n1.q_2 output = encoder.a(descriptor);
        output.t(descriptor, 0, delivery.reason);
        output.m(descriptor, 1, delivery.through);
        output.p(descriptor, 2, (h1.a_2) valueSerializer, delivery.event);
        output.u(descriptor);
    }

    @Override
    public final h1.a_2[] d() {
        // Serializer for the type parameter only.
        return new h1.a_2[]{valueSerializer};
    }

    @Override
    public final j1.e_2 e() {
        return descriptor;
    }
}
