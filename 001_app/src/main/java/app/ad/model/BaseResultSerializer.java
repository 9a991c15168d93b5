/*
 * Serializer for BaseResult<T>, built with the serializer for T that it uses on the result
 * element. Unlike the singleton serializers, each instance builds its own descriptor with three
 * optional elements: status, message and result. deserialize gathers a seen bitmask so
 * BaseResult's constructor can fill in defaults. serialize leaves out any element still at its
 * default unless the format asks for defaults.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class BaseResultSerializer implements GeneratedSerializer {
    private final SerialDescriptor descriptor;
    public final KSerializer typeSerializer;

    public BaseResultSerializer(KSerializer typeSerializer) {
        // The descriptor is built per instance and registers this instance as its serializer; its
        // element names match BaseResult's static block.
        PluginGeneratedSerialDescriptor _descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.ad.bean.BaseResult", this, 3);
        _descriptor.addElement("status", true);
        _descriptor.addElement("message", true);
        _descriptor.addElement("result", true);
        this.descriptor = _descriptor;
        this.typeSerializer = typeSerializer;
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        // The result serializer is wrapped as nullable so that an explicit null result decodes.
        KSerializer nullableSerializer = BuiltinSerializersKt.getNullable(this.typeSerializer);
        return new KSerializer<?>[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, nullableSerializer};
    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = this.descriptor;
        CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
        Object result = null;

        String message = null;

        int seen = 0;
        boolean decoding = true;
        int status = 0;
        // Elements may come in any order, and each one sets bit 1 << index. For example, input
        // with only status gives seen 1, so message becomes "" and result null.
        while (decoding) {
            int index = compositeDecoder.decodeElementIndex(descriptor);
            if (index == -1) {
                decoding = false;
            } else if (index == 0) {
                status = compositeDecoder.decodeIntElement(descriptor, 0);
                seen |= 1;
            } else if (index == 1) {
                message = compositeDecoder.decodeStringElement(descriptor, 1);
                seen |= 2;
            } else {
                if (index != 2) {
                    // Any index other than -1, 0, 1 or 2 is rejected.
                    throw new UnknownFieldException(index);
                }
                // The nullable path through typeSerializer decodes result, with the current value
                // passed as the previous one.
                result = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, this.typeSerializer, result);
                seen |= 4;
            }
        }
        compositeDecoder.endStructure(descriptor);
        return new BaseResult(seen, status, message, result);
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        BaseResult baseResult = (BaseResult) obj;
        Intrinsics.checkNotNullParameter(baseResult, "value");
        Object result = baseResult.result;
        String message = baseResult.message;
        int status = baseResult.status;
        SerialDescriptor descriptor = this.descriptor;
        CompositeEncoder compositeEncoder = encoder.beginStructure(descriptor);
        BaseResultCompanion baseResultCompanion = BaseResult.Companion;
        // Elements equal to their defaults (status 0, message "", result null) are skipped. For
        // example, status 0 with message "ok" writes only message.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || status != 0) {
            compositeEncoder.encodeIntElement(descriptor, 0, status);
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(message, "")) {
            compositeEncoder.encodeStringElement(descriptor, 1, message);
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || result != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, this.typeSerializer, result);
        }
        compositeEncoder.endStructure(descriptor);
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        // Reports T's serializer as this serializer's one type argument.
        return new KSerializer<?>[]{this.typeSerializer};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return this.descriptor;
    }
}
