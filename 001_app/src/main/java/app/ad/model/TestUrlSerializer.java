package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import l1.N_2;
import l1.P_2;
import l1.a0_2;
import l1.w_2;

import n1.q_2;

public final class TestUrlSerializer implements w_2 {
    public static final TestUrlSerializer INSTANCE;
    private static final j1.e_2 descriptor;

    static {
        INSTANCE = new TestUrlSerializer();
        // Both fields are required. If either is absent, too few bits are set in seen and
        // TestUrl's constructor rejects the result.
        P_2 _descriptor = new P_2("com.fenmero.injector.ad.bean.AdInfo.TestUrl", INSTANCE, 2);
        _descriptor.l("targetUrl", false);
        _descriptor.l("testUrl", false);
        descriptor = _descriptor;
    }

    @Override
    public h1.a_2[] b() {
        return new h1.a_2[]{a0_2.a, a0_2.a};
    }

    @Override
    public Object a(k1.b_2 decoder) {
        j1.e_2 descriptor = TestUrlSerializer.descriptor;
        k1.a_2 compositeDecoder = decoder.r(descriptor);
        String targetUrl = null;

        String testUrl = null;

        int seen = 0;
        boolean decoding = true;
        while (decoding) {
            int index = compositeDecoder.h(descriptor);
            // An index of -1 ends the loop. Index 0 is targetUrl (bit 1), index 1 is testUrl (bit
            // 2), and any other index throws.
            if (index == -1) {
                decoding = false;
            } else if (index != 0) {
                if (index != 1) {
                    throw new h1.d(index);
                }
                testUrl = compositeDecoder.n(descriptor, 1);
                seen |= 2;
            } else {
                targetUrl = compositeDecoder.n(descriptor, 0);
                seen |= 1;
            }
        }
        compositeDecoder.o(descriptor);
        return new TestUrl(seen, targetUrl, testUrl);
    }

    @Override
    public void c(q_2 encoder, Object obj) {
        TestUrl testUrl = (TestUrl) obj;
        Intrinsics.checkNotNullParameter(testUrl, "value");
        j1.e_2 descriptor = TestUrlSerializer.descriptor;
        q_2 compositeEncoder = encoder.a(descriptor);
        compositeEncoder.t(descriptor, 0, testUrl.targetUrl);
        compositeEncoder.t(descriptor, 1, testUrl.testUrl);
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
