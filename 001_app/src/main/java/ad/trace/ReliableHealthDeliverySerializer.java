/*
 * Encodes and decodes ReliableHealthDelivery with kotlinx.serialization as a structure of three
 * elements in fixed order: reason as a string, through as a long, and event through the supplied
 * value serializer. Decoding accepts the elements in any order and records each one in a bitmask.
 * The delivery's checking constructor then throws if any element was absent.
 */
package ad.trace;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.StringSerializer;

public final class ReliableHealthDeliverySerializer implements GeneratedSerializer {
    private final SerialDescriptor descriptor;
    public final KSerializer valueSerializer;

    public ReliableHealthDeliverySerializer(KSerializer valueSerializer) {
        PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.ReliableHealthDelivery", this, 3);
        descriptor.addElement("reason", false);
        descriptor.addElement("through", false);
        descriptor.addElement("event", false);
        this.descriptor = descriptor;
        this.valueSerializer = valueSerializer;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = this.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int mask = 0;
        String reason = null;
        Object event = null;
        long through = 0L;
        boolean reading = true;
        // decodeElementIndex returns -1 at the end of the structure; any index outside 0..2 raises
        // UnknownFieldException.
        while (reading) {
            int index = input.decodeElementIndex(descriptor);
            switch (index) {
                case -1:
                    reading = false;
                    break;
                case 0:
                    reason = input.decodeStringElement(descriptor, 0);
                    mask |= 1;
                    break;
                case 1:
                    through = input.decodeLongElement(descriptor, 1);
                    mask |= 2;
                    break;
                case 2:
                    // The earlier event value is passed in, so a repeated event element is decoded
                    // with it as the previous value.
                    event = input.decodeSerializableElement(descriptor, 2, (KSerializer) valueSerializer, event);
                    mask |= 4;
                    break;
                default:
                    throw new UnknownFieldException(index);
            }
        }
        input.endStructure(descriptor);
        // mask is 7 only when all three elements were read; any other value throws in the
        // constructor.
        return new ReliableHealthDelivery<>(mask, reason, through, event);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Element serializers in descriptor order: string, long, then the event serializer.
        return new KSerializer[]{StringSerializer.INSTANCE, LongSerializer.INSTANCE, valueSerializer};
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        ReliableHealthDelivery delivery = (ReliableHealthDelivery) value;
        Intrinsics.checkNotNullParameter(delivery, "value");
        SerialDescriptor descriptor = this.descriptor;
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeStringElement(descriptor, 0, delivery.reason);
        output.encodeLongElement(descriptor, 1, delivery.through);
        output.encodeSerializableElement(descriptor, 2, (KSerializer) valueSerializer, delivery.event);
        output.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // Exposes the event serializer as the single type argument, matching the generic E.
        return new KSerializer[]{valueSerializer};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
