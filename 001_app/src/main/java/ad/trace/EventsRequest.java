/*
 * Holds the list of trace events for a post and its kotlinx.serialization serializer. The
 * Companion hands out the single Serializer, which describes one required element, events, encoded
 * as a list over AdTraceEventSerializer. Decoding loops over element indexes until -1, rejects any
 * index but 0, and fails when events never appeared. Encoding always writes that one element.
 */
package ad.trace;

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
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/** The body posted to /ad/trace/events: {"events": [...]}. */
public final class EventsRequest {
    public static final Companion Companion = new Companion();
    public final List<AdTraceEvent> events;

    public EventsRequest(List<AdTraceEvent> events) {
        // Rejects a null list from Java callers with Kotlin's standard null-parameter exception.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(events, "events");
        this.events = events;
    }

    public static final class Companion {
        public KSerializer<EventsRequest> serializer() {
            return Serializer.INSTANCE;
        }
    }

    public static final class Serializer implements GeneratedSerializer<EventsRequest> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;
        private static final KSerializer<List<AdTraceEvent>> EVENTS = BuiltinSerializersKt.ListSerializer(AdTraceEventSerializer.INSTANCE);

        static {
            // The serial name differs from this class's package; the 1 is the element count and
            // must match the addElement call below.
            descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.EventsRequest", INSTANCE, 1);
            descriptor.addElement("events", false);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{EVENTS};
        }

        @Override
        public EventsRequest deserialize(Decoder decoder) {
            CompositeDecoder input = decoder.beginStructure(descriptor);
            List<AdTraceEvent> events = null;
            for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
                if (index != 0) throw new UnknownFieldException(index);
                // events stays null until index 0 is decoded, which is how the check below detects
                // an absent key.
                events = input.decodeSerializableElement(descriptor, 0, EVENTS, events);
            }
            input.endStructure(descriptor);
            // throwMissingFieldException always throws, so the constructor never receives null;
            // seen mask 0 against required mask 1 names events as the missing field.
            if (events == null) PluginExceptionsKt.throwMissingFieldException(0, 1, descriptor);
            return new EventsRequest(events);
        }

        @Override
        public void serialize(Encoder encoder, EventsRequest value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeSerializableElement(descriptor, 0, EVENTS, value.events);
            output.endStructure(descriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
