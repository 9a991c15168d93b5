/*
 * Encodes and decodes SnapshotData for one event type, built from that type's serializer. The
 * constructor derives list serializers for the events and the pending deliveries and registers
 * nine required elements. deserialize reads elements in whatever order the format gives, tracks
 * each in a bit mask and fails unless all nine were seen; serialize writes all nine in index
 * order. Four elements share one static string-to-long map serializer.
 */
package ad.trace;

import java.util.List;
import java.util.Map;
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer for SnapshotData over the event serializer; its nine elements are all required, in
 * the order version, events, counts, throughCounts, pending, recentEvents, retries, savedAt,
 * seenEvents.
 */
public final class SnapshotDataSerializer<T> implements GeneratedSerializer<SnapshotData<T>> {
    /**
     * Shared by counts, throughCounts, recentEvents and seenEvents; it involves no event type, so
     * one static instance serves every T.
     */
    private static final KSerializer<Map<String, Long>> MARKS = BuiltinSerializersKt.MapSerializer(StringSerializer.INSTANCE, LongSerializer.INSTANCE);
    private final PluginGeneratedSerialDescriptor descriptor;
    private final KSerializer<T> eventSerializer;
    private final KSerializer<List<T>> events;
    private final KSerializer<List<ReliableHealthDelivery<T>>> pending;

    @SuppressWarnings("unchecked")
    public SnapshotDataSerializer(KSerializer<T> eventSerializer) {
        this.eventSerializer = eventSerializer;
        events = BuiltinSerializersKt.ListSerializer(eventSerializer);
        // The cast is unchecked; pending deliveries are serialized with the same event serializer
        // as the queued events.
        pending = BuiltinSerializersKt.ListSerializer((KSerializer<ReliableHealthDelivery<T>>) ReliableHealthDelivery.Companion.serializer(eventSerializer));
        // The descriptor is per instance because it is tied to this serializer, which carries the
        // event type; 9 must match the names added below.
        descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.SnapshotData", this, 9);
        // The order of these names fixes the element indexes used by childSerializers, deserialize
        // and serialize.
        for (String name : new String[]{"version", "events", "counts", "throughCounts", "pending", "recentEvents", "retries", "savedAt", "seenEvents"}) {
            descriptor.addElement(name, false);
        }
    }

    @Override
    public KSerializer<?>[] childSerializers() {
        return new KSerializer[]{IntSerializer.INSTANCE, events, MARKS, MARKS, pending, MARKS, IntSerializer.INSTANCE, LongSerializer.INSTANCE, MARKS};
    }

    @Override
    public KSerializer<?>[] typeParametersSerializers() {
        // Exposes the event serializer as the single type argument, so the format can see how T is
        // encoded.
        return new KSerializer[]{eventSerializer};
    }

    @Override
    @SuppressWarnings("unchecked")
    public SnapshotData<T> deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seenMask = 0;
        int version = 0;
        int retries = 0;
        long savedAt = 0L;
        // Object elements are kept by index; slots 0, 6 and 7 stay null since those values live in
        // the primitive locals.
        Object[] values = new Object[9];
        for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
            switch (index) {
                case 0: version = input.decodeIntElement(descriptor, 0); break;
                case 6: retries = input.decodeIntElement(descriptor, 6); break;
                case 7: savedAt = input.decodeLongElement(descriptor, 7); break;
                case 1: case 2: case 3: case 4: case 5: case 8:
                    // Picks this element's serializer by index, so index 1 uses the events list, 4
                    // the pending list, and 2, 3, 5 and 8 the shared map serializer.
                    values[index] = input.decodeSerializableElement(descriptor, index, (KSerializer<Object>) childSerializers()[index], values[index]);
                    break;
                default: throw new UnknownFieldException(index);
            }
            // With all nine elements read the mask is binary 111111111, which is 511.
            seenMask |= 1 << index;
        }
        input.endStructure(descriptor);
        // Any missing element fails the whole snapshot, version included; for example one without
        // seenEvents gives mask 255 and throws.
        if (seenMask != 511) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 511, descriptor);
        }
        // The casts are unchecked; each slot holds what its element's serializer produced.
        return new SnapshotData<>(version, (List<T>) values[1], (Map<String, Long>) values[2], (Map<String, Long>) values[3],
                (List<ReliableHealthDelivery<T>>) values[4], (Map<String, Long>) values[5], retries, savedAt, (Map<String, Long>) values[8]);
    }

    @Override
    public void serialize(Encoder encoder, SnapshotData<T> value) {
        CompositeEncoder output = encoder.beginStructure(descriptor);
        // Every element is written unconditionally, so default-skipping never applies to
        // snapshots.
        output.encodeIntElement(descriptor, 0, value.version);
        output.encodeSerializableElement(descriptor, 1, events, value.events);
        output.encodeSerializableElement(descriptor, 2, MARKS, value.counts);
        output.encodeSerializableElement(descriptor, 3, MARKS, value.throughCounts);
        output.encodeSerializableElement(descriptor, 4, pending, value.pending);
        output.encodeSerializableElement(descriptor, 5, MARKS, value.recentEvents);
        output.encodeIntElement(descriptor, 6, value.retries);
        output.encodeLongElement(descriptor, 7, value.savedAt);
        output.encodeSerializableElement(descriptor, 8, MARKS, value.seenEvents);
        output.endStructure(descriptor);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
