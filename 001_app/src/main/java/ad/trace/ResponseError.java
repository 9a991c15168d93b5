/*
 * Describes why the server refused a post, as a nullable reason and a list of event ids, with a
 * serializer for both. Both elements are optional: an absent reason decodes as null and absent
 * eventIds as an empty list, so decoding never throws for missing keys and keeps no seen mask.
 * Encoding writes both elements every time, reason possibly as null.
 */
package ad.trace;

import java.util.Collections;
import java.util.List;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/** The error of a refused /ad/trace/events post: a reason and the event ids it names. */
public final class ResponseError {
    public final String reason;
    public final List<String> eventIds;

    public ResponseError(String reason, List<String> eventIds) {
        this.reason = reason;
        this.eventIds = eventIds;
    }

    public static final class Serializer implements GeneratedSerializer<ResponseError> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;
        /**
         * One list-of-strings serializer shared by decoding and encoding of eventIds.
         */
        private static final KSerializer<List<String>> IDS = BuiltinSerializersKt.ListSerializer(StringSerializer.INSTANCE);

        static {
            descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.ResponseError", INSTANCE, 2);
            descriptor.addElement("reason", true);
            descriptor.addElement("eventIds", true);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), IDS};
        }

        @Override
        public ResponseError deserialize(Decoder decoder) {
            CompositeDecoder input = decoder.beginStructure(descriptor);
            String reason = null;
            // Default for an absent eventIds key; decoding replaces it only when the key is
            // present.
            List<String> eventIds = Collections.emptyList();
            for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
                // reason may arrive as an explicit null or be absent; either way it stays null.
                if (index == 0) reason = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, reason);
                else if (index == 1) eventIds = input.decodeSerializableElement(descriptor, 1, IDS, eventIds);
                else throw new UnknownFieldException(index);
            }
            input.endStructure(descriptor);
            return new ResponseError(reason, eventIds);
        }

        @Override
        public void serialize(Encoder encoder, ResponseError value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // Unlike EventsResponse, nothing is skipped: reason is written even when null and
            // eventIds even when empty.
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, value.reason);
            output.encodeSerializableElement(descriptor, 1, IDS, value.eventIds);
            output.endStructure(descriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
