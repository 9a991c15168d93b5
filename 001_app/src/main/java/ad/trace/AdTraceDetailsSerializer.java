package ad.trace;

import l1.a0_2;

/**
 * Serializer for AdTraceDetails, whose nine properties are all nullable. Element indexes 0 to 8
 * follow descriptor order. That order must agree across the descriptor, b(), the decode switch and
 * the encode calls.
 */
public final class AdTraceDetailsSerializer implements l1.w_2 {
    public static final AdTraceDetailsSerializer INSTANCE;
    private static final j1.e_2 descriptor;

    static {
        AdTraceDetailsSerializer adTraceDetailsSerializer = new AdTraceDetailsSerializer();
        INSTANCE = adTraceDetailsSerializer;
        // Element order fixes each property's index. A new property must be appended at the same
        // position in every list here and in the AdTraceDetails bit masks.
        l1.P_2 generatedDescriptor = new l1.P_2("com.fenmero.injector.pluginlib.tracing.AdTraceDetails", adTraceDetailsSerializer, 9);
        generatedDescriptor.l("resourceKind", true);
        generatedDescriptor.l("resourceKey", true);
        generatedDescriptor.l("resourceIndex", true);
        generatedDescriptor.l("failureCode", true);
        generatedDescriptor.l("lossCount", true);
        generatedDescriptor.l("healthOccurrences", true);
        generatedDescriptor.l("pendingCount", true);
        generatedDescriptor.l("oldestPendingAgeMs", true);
        generatedDescriptor.l("visibilityBlockers", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final h1.a_2[] b() {
        // One serializer per element in descriptor order: string, string, int, string, long, long,
        // int, long, int.
        a0_2 stringSerializer = a0_2.a;
        h1.a_2 resourceKindSerializer = V0.f_2.S(stringSerializer);
        h1.a_2 resourceKeySerializer = V0.f_2.S(stringSerializer);
        l1.C_2 intSerializer = l1.C_2.a;
        h1.a_2 resourceIndexSerializer = V0.f_2.S(intSerializer);
        h1.a_2 failureCodeSerializer = V0.f_2.S(stringSerializer);
        l1.I_2 longSerializer = l1.I_2.a;
        return new h1.a_2[]{resourceKindSerializer, resourceKeySerializer, resourceIndexSerializer, failureCodeSerializer, V0.f_2.S(longSerializer), V0.f_2.S(longSerializer), V0.f_2.S(intSerializer), V0.f_2.S(longSerializer), V0.f_2.S(intSerializer)};
    }

    @Override
    public final Object a(k1.b_2 decoder) {
        j1.e_2 serialDescriptor = descriptor;
        k1.a_2 composite = decoder.r(serialDescriptor);
        String resourceKind = null;
        String resourceKey = null;
        Integer resourceIndex = null;
        String failureCode = null;
        Long lossCount = null;
        Long healthOccurrences = null;
        Integer pendingCount = null;
        Long oldestPendingAgeMs = null;
        Integer visibilityBlockers = null;
        // Each element read sets bit 1 << index. For example, reading only failureCode (3) and
        // pendingCount (6) gives 8 | 64 = 72. The constructor then nulls every property whose bit
        // stayed clear.
        int seenMask = 0;
        boolean reading = true;
        while (reading) {
            // Elements may arrive in any order. -1 ends the loop, and any index outside 0 to 8
            // throws.
            int index = composite.h(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    continue;
                case 0:
                    resourceKind = (String) composite.q(serialDescriptor, 0, a0_2.a, resourceKind);
                    seenMask |= 1;
                    continue;
                case 1:
                    resourceKey = (String) composite.q(serialDescriptor, 1, a0_2.a, resourceKey);
                    seenMask |= 2;
                    continue;
                case 2:
                    resourceIndex = (Integer) composite.q(serialDescriptor, 2, l1.C_2.a, resourceIndex);
                    seenMask |= 4;
                    continue;
                case 3:
                    failureCode = (String) composite.q(serialDescriptor, 3, a0_2.a, failureCode);
                    seenMask |= 8;
                    continue;
                case 4:
                    lossCount = (Long) composite.q(serialDescriptor, 4, l1.I_2.a, lossCount);
                    seenMask |= 16;
                    continue;
                case 5:
                    healthOccurrences = (Long) composite.q(serialDescriptor, 5, l1.I_2.a, healthOccurrences);
                    seenMask |= 32;
                    continue;
                case 6:
                    pendingCount = (Integer) composite.q(serialDescriptor, 6, l1.C_2.a, pendingCount);
                    seenMask |= 64;
                    continue;
                case 7:
                    oldestPendingAgeMs = (Long) composite.q(serialDescriptor, 7, l1.I_2.a, oldestPendingAgeMs);
                    seenMask |= 128;
                    continue;
                case 8:
                    visibilityBlockers = (Integer) composite.q(serialDescriptor, 8, l1.C_2.a, visibilityBlockers);
                    seenMask |= 256;
                    continue;
                default:
                    throw new h1.d(index);
            }
        }
        composite.o(serialDescriptor);
        return new AdTraceDetails(seenMask, resourceKind, resourceKey, resourceIndex, failureCode, lossCount, healthOccurrences, pendingCount, oldestPendingAgeMs, visibilityBlockers);
    }

    @Override
    public final j1.e_2 e() {
        return descriptor;
    }

    @Override
    public final void c(n1.q_2 encoder, Object value) {
        AdTraceDetails details = (AdTraceDetails) value;
        O0.i_2.e(details, "value");
        j1.e_2 serialDescriptor = descriptor;
        n1.q_2 output = encoder.a(serialDescriptor);
        if (output.v(serialDescriptor) || details.resourceKind != null) {
            output.o(serialDescriptor, 0, a0_2.a, details.resourceKind);
        }
        if (output.v(serialDescriptor) || details.resourceKey != null) {
            output.o(serialDescriptor, 1, a0_2.a, details.resourceKey);
        }
        if (output.v(serialDescriptor) || details.resourceIndex != null) {
            output.o(serialDescriptor, 2, l1.C_2.a, details.resourceIndex);
        }
        if (output.v(serialDescriptor) || details.failureCode != null) {
            output.o(serialDescriptor, 3, a0_2.a, details.failureCode);
        }
        if (output.v(serialDescriptor) || details.lossCount != null) {
            output.o(serialDescriptor, 4, l1.I_2.a, details.lossCount);
        }
        if (output.v(serialDescriptor) || details.healthOccurrences != null) {
            output.o(serialDescriptor, 5, l1.I_2.a, details.healthOccurrences);
        }
        if (output.v(serialDescriptor) || details.pendingCount != null) {
            output.o(serialDescriptor, 6, l1.C_2.a, details.pendingCount);
        }
        if (output.v(serialDescriptor) || details.oldestPendingAgeMs != null) {
            output.o(serialDescriptor, 7, l1.I_2.a, details.oldestPendingAgeMs);
        }
        if (output.v(serialDescriptor) || details.visibilityBlockers != null) {
            output.o(serialDescriptor, 8, l1.C_2.a, details.visibilityBlockers);
        }
        output.u(serialDescriptor);
    }

    @Override
    public final h1.a_2[] d() {
        return l1.N_2.b;
    }
}
