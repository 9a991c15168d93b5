/*
 * Converts AdTraceContext to and from kotlinx serialization formats through one shared INSTANCE,
 * whose descriptor fixes six element indices: meta, appId, then four optional strings. deserialize
 * takes elements in whatever order the decoder gives them, sets one bit per index read and passes
 * that mask with the values to AdTraceContext's constructor. serialize always writes meta and
 * appId and leaves out a null optional string unless the encoder asks for defaults.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer for AdTraceContext: meta and appId required, then attemptId, hostVersion,
 * mainPluginVersion and adPluginVersion, written only when present.
 */
public final class AdTraceContextSerializer implements GeneratedSerializer<AdTraceContext> {
    /**
     * INSTANCE comes before the static block, so it is already assigned when the descriptor is
     * built with it; static initialisers run in textual order.
     */
    public static final AdTraceContextSerializer INSTANCE = new AdTraceContextSerializer();
    private static final PluginGeneratedSerialDescriptor descriptor;
    private static final String[] NAMES = {"meta", "appId", "attemptId", "hostVersion", "mainPluginVersion", "adPluginVersion"};

    static {
        descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.AdTraceContext", INSTANCE, 6);
        for (int i = 0; i < NAMES.length; i++) {
            // The second argument marks an element optional: indices 0 and 1 (meta, appId) are
            // required, 2 to 5 are not.
            descriptor.addElement(NAMES[i], i >= 2);
        }
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        KSerializer<String> optional = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        return new KSerializer[]{AdTraceMeta.Serializer.INSTANCE, StringSerializer.INSTANCE, optional, optional, optional, optional};
    }

    @Override
    public AdTraceContext deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seenMask = 0;
        AdTraceMeta meta = null;
        String[] values = new String[6];
        // decodeElementIndex returns -1 once the structure has no more elements.
        for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
            if (index == 0) {
                meta = input.decodeSerializableElement(descriptor, 0, AdTraceMeta.Serializer.INSTANCE, meta);
            } else if (index == 1) {
                values[1] = input.decodeStringElement(descriptor, 1);
            } else if (index < 6) {
                values[index] = input.decodeNullableSerializableElement(descriptor, index, StringSerializer.INSTANCE, values[index]);
            } else {
                throw new UnknownFieldException(index);
            }
            // Example: a record holding meta, appId and attemptId gives mask 0b111 = 7; bits 3 to
            // 5 stay clear and those values stay null.
            seenMask |= 1 << index;
        }
        input.endStructure(descriptor);
        // No required-element check happens here; the mask goes to the constructor unchanged.
        return new AdTraceContext(seenMask, meta, values[1], values[2], values[3], values[4], values[5]);
    }

    @Override
    public void serialize(Encoder encoder, AdTraceContext value) {
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeSerializableElement(descriptor, 0, AdTraceMeta.Serializer.INSTANCE, value.meta);
        output.encodeStringElement(descriptor, 1, value.appId);
        String[] optional = {value.attemptId, value.hostVersion, value.mainPluginVersion, value.adPluginVersion};
        for (int i = 0; i < 4; i++) {
            // With an encoder that skips defaults, a null attemptId is left out entirely, while a
            // non-null one is always written at index i + 2.
            if (output.shouldEncodeElementDefault(descriptor, i + 2) || optional[i] != null) {
                output.encodeNullableSerializableElement(descriptor, i + 2, StringSerializer.INSTANCE, optional[i]);
            }
        }
        output.endStructure(descriptor);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
