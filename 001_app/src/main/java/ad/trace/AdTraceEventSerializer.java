package ad.trace;

import l1.a0_2;

/**
 * Serializer for AdTraceEvent with 21 elements. Indexes 0 to 20 follow descriptor order. That
 * order must agree across the descriptor, b(), the decode switch and the encode calls.
 */
public final class AdTraceEventSerializer implements l1.w_2 {
    public static final AdTraceEventSerializer INSTANCE;
    private static final j1.e_2 descriptor;

    static {
        AdTraceEventSerializer adTraceEventSerializer = new AdTraceEventSerializer();
        INSTANCE = adTraceEventSerializer;
        // The elements added with false (eventId, deliveryId, appId, eventName, producer,
        // eventTime, result) are the ones encoding always writes. traceRevision is added with true
        // but is also always written.
        l1.P_2 generatedDescriptor = new l1.P_2("com.fenmero.injector.pluginlib.tracing.AdTraceEvent", adTraceEventSerializer, 21);
        generatedDescriptor.l("eventId", false);
        generatedDescriptor.l("deliveryId", false);
        generatedDescriptor.l("attemptId", true);
        generatedDescriptor.l("appId", false);
        generatedDescriptor.l("eventName", false);
        generatedDescriptor.l("producer", false);
        generatedDescriptor.l("eventTime", false);
        generatedDescriptor.l("elapsedMs", true);
        generatedDescriptor.l("result", false);
        generatedDescriptor.l("reason", true);
        generatedDescriptor.l("hostVersion", true);
        generatedDescriptor.l("mainPluginVersion", true);
        generatedDescriptor.l("adPluginVersion", true);
        generatedDescriptor.l("imageTotalCount", true);
        generatedDescriptor.l("imageSuccessCount", true);
        generatedDescriptor.l("urlTotalCount", true);
        generatedDescriptor.l("urlSuccessCount", true);
        generatedDescriptor.l("imageReason", true);
        generatedDescriptor.l("urlReason", true);
        generatedDescriptor.l("traceRevision", true);
        // details nests AdTraceDetailsSerializer, so that class's element layout is part of this
        // format too.
        generatedDescriptor.l("details", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final h1.a_2[] b() {
        // Serializers in descriptor order. The entries passed through V0.f_2.S are the nullable
        // fields. The plain ones are exactly those decoded with n, f or k: six strings, the long
        // eventTime and the int traceRevision.
        a0_2 stringSerializer = a0_2.a;
        h1.a_2 attemptIdSerializer = V0.f_2.S(stringSerializer);
        l1.I_2 longSerializer = l1.I_2.a;
        h1.a_2 elapsedMsSerializer = V0.f_2.S(longSerializer);
        h1.a_2 reasonSerializer = V0.f_2.S(stringSerializer);
        h1.a_2 hostVersionSerializer = V0.f_2.S(stringSerializer);
        h1.a_2 mainPluginVersionSerializer = V0.f_2.S(stringSerializer);
        h1.a_2 adPluginVersionSerializer = V0.f_2.S(stringSerializer);
        l1.C_2 intSerializer = l1.C_2.a;
        return new h1.a_2[]{stringSerializer, stringSerializer, attemptIdSerializer, stringSerializer, stringSerializer, stringSerializer, longSerializer, elapsedMsSerializer, stringSerializer, reasonSerializer, hostVersionSerializer, mainPluginVersionSerializer, adPluginVersionSerializer, V0.f_2.S(intSerializer), V0.f_2.S(intSerializer), V0.f_2.S(intSerializer), V0.f_2.S(intSerializer), V0.f_2.S(stringSerializer), V0.f_2.S(stringSerializer), intSerializer, V0.f_2.S(AdTraceDetailsSerializer.INSTANCE)};
    }

    @Override
    public final Object a(k1.b_2 decoder) {
        j1.e_2 serialDescriptor = descriptor;
        k1.a_2 composite = decoder.r(serialDescriptor);
        String eventId = null;
        String deliveryId = null;
        String attemptId = null;
        String appId = null;
        String eventName = null;
        String producer = null;
        // eventTime and traceRevision are primitives and stay 0 when absent. All other fields
        // start null.
        long eventTime = 0L;
        Long elapsedMs = null;
        String result = null;
        String reason = null;
        String hostVersion = null;
        String mainPluginVersion = null;
        String adPluginVersion = null;
        Integer imageTotalCount = null;
        Integer imageSuccessCount = null;
        Integer urlTotalCount = null;
        Integer urlSuccessCount = null;
        String imageReason = null;
        String urlReason = null;
        int traceRevision = 0;
        AdTraceDetails details = null;
        // Each element read sets bit 1 << index, up to 1048576 for details at index 20. For
        // example, reading only the seven required fields gives 1 + 2 + 8 + 16 + 32 + 64 + 256 =
        // 379.
        int seenMask = 0;
        boolean reading = true;
        while (reading) {
            // -1 ends the loop, and any index outside 0 to 20 throws. Elements may arrive in any
            // order.
            int index = composite.h(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    continue;
                case 0:
                    // Required strings are read directly. Optional ones go through q, which also
                    // receives the value read so far.
                    eventId = composite.n(serialDescriptor, 0);
                    seenMask |= 1;
                    continue;
                case 1:
                    deliveryId = composite.n(serialDescriptor, 1);
                    seenMask |= 2;
                    continue;
                case 2:
                    attemptId = (String) composite.q(serialDescriptor, 2, a0_2.a, attemptId);
                    seenMask |= 4;
                    continue;
                case 3:
                    appId = composite.n(serialDescriptor, 3);
                    seenMask |= 8;
                    continue;
                case 4:
                    eventName = composite.n(serialDescriptor, 4);
                    seenMask |= 16;
                    continue;
                case 5:
                    producer = composite.n(serialDescriptor, 5);
                    seenMask |= 32;
                    continue;
                case 6:
                    eventTime = composite.f(serialDescriptor, 6);
                    seenMask |= 64;
                    continue;
                case 7:
                    elapsedMs = (Long) composite.q(serialDescriptor, 7, l1.I_2.a, elapsedMs);
                    seenMask |= 128;
                    continue;
                case 8:
                    result = composite.n(serialDescriptor, 8);
                    seenMask |= 256;
                    continue;
                case 9:
                    reason = (String) composite.q(serialDescriptor, 9, a0_2.a, reason);
                    seenMask |= 512;
                    continue;
                case 10:
                    hostVersion = (String) composite.q(serialDescriptor, 10, a0_2.a, hostVersion);
                    seenMask |= 1024;
                    continue;
                case 11:
                    mainPluginVersion = (String) composite.q(serialDescriptor, 11, a0_2.a, mainPluginVersion);
                    seenMask |= 2048;
                    continue;
                case 12:
                    adPluginVersion = (String) composite.q(serialDescriptor, 12, a0_2.a, adPluginVersion);
                    seenMask |= 4096;
                    continue;
                case 13:
                    imageTotalCount = (Integer) composite.q(serialDescriptor, 13, l1.C_2.a, imageTotalCount);
                    seenMask |= 8192;
                    continue;
                case 14:
                    imageSuccessCount = (Integer) composite.q(serialDescriptor, 14, l1.C_2.a, imageSuccessCount);
                    seenMask |= 16384;
                    continue;
                case 15:
                    urlTotalCount = (Integer) composite.q(serialDescriptor, 15, l1.C_2.a, urlTotalCount);
                    seenMask |= 32768;
                    continue;
                case 16:
                    urlSuccessCount = (Integer) composite.q(serialDescriptor, 16, l1.C_2.a, urlSuccessCount);
                    seenMask |= 65536;
                    continue;
                case 17:
                    imageReason = (String) composite.q(serialDescriptor, 17, a0_2.a, imageReason);
                    seenMask |= 131072;
                    continue;
                case 18:
                    urlReason = (String) composite.q(serialDescriptor, 18, a0_2.a, urlReason);
                    seenMask |= 262144;
                    continue;
                case 19:
                    traceRevision = composite.k(serialDescriptor, 19);
                    seenMask |= 524288;
                    continue;
                case 20:
                    // details is decoded with the nested serializer, so a malformed details object
                    // fails the whole event.
                    details = (AdTraceDetails) composite.q(serialDescriptor, 20, AdTraceDetailsSerializer.INSTANCE, details);
                    seenMask |= 1048576;
                    continue;
                default:
                    throw new h1.d(index);
            }
        }
        composite.o(serialDescriptor);
        return new AdTraceEvent(seenMask, eventId, deliveryId, attemptId, appId, eventName, producer, eventTime, elapsedMs, result, reason, hostVersion, mainPluginVersion, adPluginVersion, imageTotalCount, imageSuccessCount, urlTotalCount, urlSuccessCount, imageReason, urlReason, traceRevision, details);
    }

    @Override
    public final j1.e_2 e() {
        return descriptor;
    }

    @Override
    public final void c(n1.q_2 encoder, Object value) {
        AdTraceEvent event = (AdTraceEvent) value;
        O0.i_2.e(event, "value");
        j1.e_2 serialDescriptor = descriptor;
        n1.q_2 output = encoder.a(serialDescriptor);
        output.t(serialDescriptor, 0, event.eventId);
        output.t(serialDescriptor, 1, event.deliveryId);
        if (output.v(serialDescriptor) || event.attemptId != null) {
            output.o(serialDescriptor, 2, a0_2.a, event.attemptId);
        }
        output.t(serialDescriptor, 3, event.appId);
        output.t(serialDescriptor, 4, event.eventName);
        output.t(serialDescriptor, 5, event.producer);
        output.m(serialDescriptor, 6, event.eventTime);
        if (output.v(serialDescriptor) || event.elapsedMs != null) {
            output.o(serialDescriptor, 7, l1.I_2.a, event.elapsedMs);
        }
        output.t(serialDescriptor, 8, event.result);
        if (output.v(serialDescriptor) || event.reason != null) {
            output.o(serialDescriptor, 9, a0_2.a, event.reason);
        }
        if (output.v(serialDescriptor) || event.hostVersion != null) {
            output.o(serialDescriptor, 10, a0_2.a, event.hostVersion);
        }
        if (output.v(serialDescriptor) || event.mainPluginVersion != null) {
            output.o(serialDescriptor, 11, a0_2.a, event.mainPluginVersion);
        }
        if (output.v(serialDescriptor) || event.adPluginVersion != null) {
            output.o(serialDescriptor, 12, a0_2.a, event.adPluginVersion);
        }
        if (output.v(serialDescriptor) || event.imageTotalCount != null) {
            output.o(serialDescriptor, 13, l1.C_2.a, event.imageTotalCount);
        }
        if (output.v(serialDescriptor) || event.imageSuccessCount != null) {
            output.o(serialDescriptor, 14, l1.C_2.a, event.imageSuccessCount);
        }
        if (output.v(serialDescriptor) || event.urlTotalCount != null) {
            output.o(serialDescriptor, 15, l1.C_2.a, event.urlTotalCount);
        }
        if (output.v(serialDescriptor) || event.urlSuccessCount != null) {
            output.o(serialDescriptor, 16, l1.C_2.a, event.urlSuccessCount);
        }
        if (output.v(serialDescriptor) || event.imageReason != null) {
            output.o(serialDescriptor, 17, a0_2.a, event.imageReason);
        }
        if (output.v(serialDescriptor) || event.urlReason != null) {
            output.o(serialDescriptor, 18, a0_2.a, event.urlReason);
        }
        // traceRevision is always written, even when 0. This call takes index, value and
        // descriptor in that order, unlike the others.
        output.k(19, event.traceRevision, serialDescriptor);
        if (output.v(serialDescriptor) || event.details != null) {
            output.o(serialDescriptor, 20, AdTraceDetailsSerializer.INSTANCE, event.details);
        }
        output.u(serialDescriptor);
    }

    @Override
    public final h1.a_2[] d() {
        return l1.N_2.b;
    }
}
