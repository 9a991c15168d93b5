package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import l1.C_2;
import l1.P_2;
import l1.a0_2;
import l1.w_2;

import n1.q_2;

/**
 * Generic serializer for BaseResult. typeSerializer handles the result payload, so each payload
 * type needs its own instance.
 */
public final class BaseResultSerializer implements w_2 {
    private final j1.e_2 descriptor;
    public final h1.a_2 typeSerializer;

    public BaseResultSerializer(h1.a_2 typeSerializer) {
        // All three fields are optional. A missing status, message or result takes its default (0,
        // empty string, null) in BaseResult's constructor.
        P_2 _descriptor = new P_2("com.fenmero.injector.ad.bean.BaseResult", this, 3);
        _descriptor.l("status", true);
        _descriptor.l("message", true);
        _descriptor.l("result", true);
        this.descriptor = _descriptor;
        this.typeSerializer = typeSerializer;
    }

    @Override
    public h1.a_2[] b() {
        h1.a_2 nullableSerializer = V0.f_2.S(this.typeSerializer);
        return new h1.a_2[]{C_2.a, a0_2.a, nullableSerializer};
    }

    @Override
    public Object a(k1.b_2 decoder) {
        j1.e_2 descriptor = this.descriptor;
        k1.a_2 compositeDecoder = decoder.r(descriptor);
        Object result = null;

        String message = null;

        int seen = 0;
        boolean decoding = true;
        int status = 0;
        while (decoding) {
            // An index of -1 ends the loop. Indices 0, 1 and 2 set bits 1, 2 and 4 in seen, and
            // any other index throws.
            int index = compositeDecoder.h(descriptor);
            if (index == -1) {
                decoding = false;
            } else if (index == 0) {
                status = compositeDecoder.k(descriptor, 0);
                seen |= 1;
            } else if (index == 1) {
                message = compositeDecoder.n(descriptor, 1);
                seen |= 2;
            } else {
                if (index != 2) {
                    throw new h1.d(index);
                }
                result = compositeDecoder.q(descriptor, 2, this.typeSerializer, result);
                seen |= 4;
            }
        }
        compositeDecoder.o(descriptor);
        return new BaseResult(seen, status, message, result);
    }

    @Override
    public void c(q_2 encoder, Object obj) {
        BaseResult baseResult = (BaseResult) obj;
        Intrinsics.checkNotNullParameter(baseResult, "value");
        Object result = baseResult.result;
        String message = baseResult.message;
        int status = baseResult.status;
        j1.e_2 descriptor = this.descriptor;
        q_2 compositeEncoder = encoder.a(descriptor);
        BaseResultCompanion baseResultCompanion = BaseResult.Companion;
        // Each field is written only when it differs from its default (status 0, message "",
        // result null) or when the encoder's check returns true. An omitted field decodes back to
        // that same default.
        if (compositeEncoder.v(descriptor) || status != 0) {
            compositeEncoder.k(0, status, descriptor);
        }
        if (compositeEncoder.v(descriptor) || !Intrinsics.areEqual(message, "")) {
            compositeEncoder.t(descriptor, 1, message);
        }
        if (compositeEncoder.v(descriptor) || result != null) {
            compositeEncoder.o(descriptor, 2, this.typeSerializer, result);
        }
        compositeEncoder.u(descriptor);
    }

    @Override
    public h1.a_2[] d() {
        // Returns the payload serializer as the single type-argument serializer.
        return new h1.a_2[]{this.typeSerializer};
    }

    @Override
    public j1.e_2 e() {
        return this.descriptor;
    }
}
