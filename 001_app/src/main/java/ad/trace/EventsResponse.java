/*
 * Holds the server's answer to an events post, an int status and an optional ResponseError, with
 * its kotlinx.serialization serializer. The descriptor marks status required and error optional.
 * Decoding records each index seen in a bit mask and fails only when bit 0, status, is missing,
 * leaving error null when absent. Encoding always writes status and writes error only when it is
 * non-null or the format asks for defaults.
 */
package ad.trace;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/** The answer of /ad/trace/events: status 1 accepted, otherwise an optional error. */
public final class EventsResponse {
    public static final Companion Companion = new Companion();
    public final int status;
    public final ResponseError error;

    public EventsResponse(int status, ResponseError error) {
        this.status = status;
        this.error = error;
    }

    public static final class Companion {
        public KSerializer<EventsResponse> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer<EventsResponse> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.EventsResponse", INSTANCE, 2);
            descriptor.addElement("status", false);
            descriptor.addElement("error", true);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(ResponseError.Serializer.INSTANCE)};
        }

        @Override
        public EventsResponse deserialize(Decoder decoder) {
            CompositeDecoder input = decoder.beginStructure(descriptor);
            // Bit i set means element i was read; a body with only status gives mask 1, one with
            // only error gives mask 2 and fails the check below.
            int seenMask = 0;
            int status = 0;
            ResponseError error = null;
            for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
                if (index == 0) status = input.decodeIntElement(descriptor, 0);
                else if (index == 1) error = input.decodeNullableSerializableElement(descriptor, 1, ResponseError.Serializer.INSTANCE, error);
                else throw new UnknownFieldException(index);
                seenMask |= 1 << index;
            }
            input.endStructure(descriptor);
            // Only bit 0 is required (required mask 1); error may be absent and keeps its null
            // default.
            if ((seenMask & 1) == 0) PluginExceptionsKt.throwMissingFieldException(seenMask, 1, descriptor);
            return new EventsResponse(status, error);
        }

        @Override
        public void serialize(Encoder encoder, EventsResponse value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeIntElement(descriptor, 0, value.status);
            // error has a null default, so a null error is left out unless the encoder is set to
            // encode defaults.
            if (output.shouldEncodeElementDefault(descriptor, 1) || value.error != null) {
                output.encodeNullableSerializableElement(descriptor, 1, ResponseError.Serializer.INSTANCE, value.error);
            }
            output.endStructure(descriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
