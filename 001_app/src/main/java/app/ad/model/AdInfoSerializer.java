package app.ad.model;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import l1.C_2;
import l1.N_2;
import l1.P_2;
import l1.a0_2;
import l1.w_2;

import n1.q_2;

/**
 * Serializer for AdInfo. Field indices 0–7 must line up across the descriptor, the array from b(),
 * the decode switch and the encode calls.
 */
public final class AdInfoSerializer implements w_2 {
    public static final AdInfoSerializer INSTANCE;
    private static final j1.e_2 descriptor;

    static {
        INSTANCE = new AdInfoSerializer();
        // The serial name and field names must match the incoming data, or fields will not be
        // matched. Only deliveryId (index 7) is optional, so only it may be absent.
        P_2 _descriptor = new P_2("com.fenmero.injector.ad.bean.AdInfo", INSTANCE, 8);
        _descriptor.l("id", false);
        _descriptor.l("adMode", false);
        _descriptor.l("imageUrls", false);
        _descriptor.l("countdown", false);
        _descriptor.l("delay", false);
        _descriptor.l("inApp", false);
        _descriptor.l("urlViews", false);
        _descriptor.l("deliveryId", true);
        descriptor = _descriptor;
    }

    @Override
    public h1.a_2[] b() {
        Lazy[] lazyArr = AdInfo.childSerializers;
        C_2 intSerializer = C_2.a;
        // Index 6 reuses the lazily created serializer at position 6 of AdInfo.childSerializers.
        // Index 7 handles deliveryId.
        return new h1.a_2[]{intSerializer, a0_2.a, a0_2.a, intSerializer, intSerializer, intSerializer, (h1.a_2) lazyArr[6].getValue(), V0.f_2.S(a0_2.a)};
    }

    @Override
    public Object a(k1.b_2 decoder) {
        j1.e_2 descriptor = AdInfoSerializer.descriptor;
        k1.a_2 compositeDecoder = decoder.r(descriptor);
        Lazy[] lazyArr = AdInfo.childSerializers;
        String mode = null;
        String images = null;
        List testUrl = null;
        String deliveryId = null;
        // Each decoded field sets its own bit in seen: id sets 1, urlViews sets 64 and deliveryId
        // sets 128. AdInfo's decoding constructor then checks this mask.
        int seen = 0;
        int id = 0;
        int countdown = 0;
        int delay = 0;
        int inApp = 0;
        boolean decoding = true;
        while (decoding) {
            int index = compositeDecoder.h(descriptor);
            switch (index) {
                // An index of -1 ends the loop. Any index outside 0–7 throws.
                case -1:
                    decoding = false;
                    break;
                case 0:
                    id = compositeDecoder.k(descriptor, 0);
                    seen |= 1;
                    break;
                case 1:
                    mode = compositeDecoder.n(descriptor, 1);
                    seen |= 2;
                    break;
                case 2:
                    images = compositeDecoder.n(descriptor, 2);
                    seen |= 4;
                    break;
                case 3:
                    countdown = compositeDecoder.k(descriptor, 3);
                    seen |= 8;
                    break;
                case 4:
                    delay = compositeDecoder.k(descriptor, 4);
                    seen |= 16;
                    break;
                case 5:
                    inApp = compositeDecoder.k(descriptor, 5);
                    seen |= 32;
                    break;
                case 6:
                    testUrl = (List) compositeDecoder.z(descriptor, 6, (h1.a_2) lazyArr[6].getValue(), testUrl);
                    seen |= 64;
                    break;
                case 7:
                    deliveryId = (String) compositeDecoder.q(descriptor, 7, a0_2.a, deliveryId);
                    seen |= 128;
                    break;
                default:
                    throw new h1.d(index);
            }
        }
        compositeDecoder.o(descriptor);
        return new AdInfo(seen, id, mode, images, countdown, delay, inApp, testUrl, deliveryId);
    }

    @Override
    public void c(q_2 encoder, Object obj) {
        AdInfo adInfo = (AdInfo) obj;
        Intrinsics.checkNotNullParameter(adInfo, "value");
        j1.e_2 descriptor = AdInfoSerializer.descriptor;
        q_2 compositeEncoder = encoder.a(descriptor);
        Lazy[] lazyArr = AdInfo.childSerializers;
        int id = adInfo.id;
        String deliveryId = adInfo.deliveryId;
        compositeEncoder.k(0, id, descriptor);
        compositeEncoder.t(descriptor, 1, adInfo.mode);
        compositeEncoder.t(descriptor, 2, adInfo.images);
        compositeEncoder.k(3, adInfo.countdown, descriptor);
        compositeEncoder.k(4, adInfo.delay, descriptor);
        compositeEncoder.k(5, adInfo.inApp, descriptor);
        compositeEncoder.p(descriptor, 6, (h1.a_2) lazyArr[6].getValue(), adInfo.testUrl);
        // deliveryId is written when it is non-null or when the encoder's check on the descriptor
        // returns true. Otherwise it is left out and decodes back to null.
        if (compositeEncoder.v(descriptor) || deliveryId != null) {
            compositeEncoder.o(descriptor, 7, a0_2.a, deliveryId);
        }
        compositeEncoder.u(descriptor);
    }

    @Override
    public h1.a_2[] d() {
        return N_2.b;
    }

    @Override
    public j1.e_2 e() {
        return descriptor;
    }
}
