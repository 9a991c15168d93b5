/*
 * Converts AdTraceEvent to and from kotlinx.serialization formats through a 21-element descriptor.
 * Seven of the elements are marked required: eventId, deliveryId, appId, eventName, producer,
 * eventTime and result. Decoding records each element read in a 21-bit seen mask and passes the
 * mask with all the values to the AdTraceEvent deserialization constructor. Encoding always writes
 * the seven required elements and traceRevision, and writes the remaining optional elements only
 * when they are non-null or the format requests default values. The nested details element is
 * handled by AdTraceDetailsSerializer.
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
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Serializer for AdTraceEvent with 21 elements. Indexes 0 to 20 follow descriptor order. That
 * order must agree across the descriptor, childSerializers(), the decode switch and the encode calls.
 */
public final class AdTraceEventSerializer implements GeneratedSerializer {
    public static final AdTraceEventSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // INSTANCE is set first because the descriptor below is constructed with this same
        // serializer instance.
        AdTraceEventSerializer adTraceEventSerializer = new AdTraceEventSerializer();
        INSTANCE = adTraceEventSerializer;
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.AdTraceEvent", adTraceEventSerializer, 21);
        // The boolean is the optional flag. The seven elements added with false are required by
        // the descriptor, and the rest may be absent from the input.
        generatedDescriptor.addElement("eventId", false);
        generatedDescriptor.addElement("deliveryId", false);
        generatedDescriptor.addElement("attemptId", true);
        generatedDescriptor.addElement("appId", false);
        generatedDescriptor.addElement("eventName", false);
        generatedDescriptor.addElement("producer", false);
        generatedDescriptor.addElement("eventTime", false);
        generatedDescriptor.addElement("elapsedMs", true);
        generatedDescriptor.addElement("result", false);
        generatedDescriptor.addElement("reason", true);
        generatedDescriptor.addElement("hostVersion", true);
        generatedDescriptor.addElement("mainPluginVersion", true);
        generatedDescriptor.addElement("adPluginVersion", true);
        generatedDescriptor.addElement("imageTotalCount", true);
        generatedDescriptor.addElement("imageSuccessCount", true);
        generatedDescriptor.addElement("urlTotalCount", true);
        generatedDescriptor.addElement("urlSuccessCount", true);
        generatedDescriptor.addElement("imageReason", true);
        generatedDescriptor.addElement("urlReason", true);
        // traceRevision is optional in the descriptor but is held as a plain int with a non-null
        // serializer, so an absent value leaves 0 in deserialize.
        generatedDescriptor.addElement("traceRevision", true);
        // details nests a whole AdTraceDetails structure, which is decoded and encoded by its own
        // serializer.
        generatedDescriptor.addElement("details", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Serializers in descriptor order. The entries passed through getNullable are the nullable
        // fields. The plain ones are exactly those read with decodeString/Long/IntElement: six strings, the long
        // eventTime and the int traceRevision.
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        KSerializer attemptIdSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        KSerializer elapsedMsSerializer = BuiltinSerializersKt.getNullable(longSerializer);
        KSerializer reasonSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer hostVersionSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer mainPluginVersionSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer adPluginVersionSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        // The last eight entries are positions 13 to 20. Positions 13 to 16 are nullable ints for
        // the image and url counts, 17 and 18 are nullable strings for the two reasons, 19 is the
        // plain int for traceRevision, and 20 is the nullable details serializer.
        return new KSerializer[]{stringSerializer, stringSerializer, attemptIdSerializer, stringSerializer, stringSerializer, stringSerializer, longSerializer, elapsedMsSerializer, stringSerializer, reasonSerializer, hostVersionSerializer, mainPluginVersionSerializer, adPluginVersionSerializer, BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), intSerializer, BuiltinSerializersKt.getNullable(AdTraceDetailsSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        String eventId = null;
        String deliveryId = null;
        String attemptId = null;
        String appId = null;
        String eventName = null;
        String producer = null;
        // eventTime and traceRevision are primitives, so their defaults of 0 cannot be told apart
        // from a decoded 0. Only the seen mask shows whether they were present.
        long eventTime = 0L;
        Long elapsedMs = null;
        String result = null;
        String reason = null;
        String hostVersion = null;
        String mainPluginVersion = null;
        String adPluginVersion = null;
        Integer imageTotalCount = null;
        Integer imageSuccessCount = null;
        Integer urlTotalCount = null;
        Integer urlSuccessCount = null;
        String imageReason = null;
        String urlReason = null;
        int traceRevision = 0;
        AdTraceDetails details = null;
        // Index i sets bit 1 << i, running from 1 for eventId to 1048576 for details. For example,
        // input carrying only the seven required elements gives 1 + 2 + 8 + 16 + 32 + 64 + 256 =
        // 379.
        int seenMask = 0;
        boolean reading = true;
        while (reading) {
            int index = composite.decodeElementIndex(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    continue;
                case 0:
                    // Required strings are read directly. Optional ones go through decodeNullableSerializableElement, which also
                    // receives the value read so far.
                    eventId = composite.decodeStringElement(serialDescriptor, 0);
                    seenMask |= 1;
                    continue;
                case 1:
                    deliveryId = composite.decodeStringElement(serialDescriptor, 1);
                    seenMask |= 2;
                    continue;
                case 2:
                    // An optional string is read through the nullable serializer, so an explicit
                    // null in the input is accepted and still sets bit 4.
                    attemptId = (String) composite.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, attemptId);
                    seenMask |= 4;
                    continue;
                case 3:
                    appId = composite.decodeStringElement(serialDescriptor, 3);
                    seenMask |= 8;
                    continue;
                case 4:
                    eventName = composite.decodeStringElement(serialDescriptor, 4);
                    seenMask |= 16;
                    continue;
                case 5:
                    producer = composite.decodeStringElement(serialDescriptor, 5);
                    seenMask |= 32;
                    continue;
                case 6:
                    // eventTime is read as a plain long, with no nullable wrapper.
                    eventTime = composite.decodeLongElement(serialDescriptor, 6);
                    seenMask |= 64;
                    continue;
                case 7:
                    elapsedMs = (Long) composite.decodeNullableSerializableElement(serialDescriptor, 7, LongSerializer.INSTANCE, elapsedMs);
                    seenMask |= 128;
                    continue;
                case 8:
                    result = composite.decodeStringElement(serialDescriptor, 8);
                    seenMask |= 256;
                    continue;
                case 9:
                    reason = (String) composite.decodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, reason);
                    seenMask |= 512;
                    continue;
                case 10:
                    hostVersion = (String) composite.decodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, hostVersion);
                    seenMask |= 1024;
                    continue;
                case 11:
                    mainPluginVersion = (String) composite.decodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, mainPluginVersion);
                    seenMask |= 2048;
                    continue;
                case 12:
                    adPluginVersion = (String) composite.decodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, adPluginVersion);
                    seenMask |= 4096;
                    continue;
                case 13:
                    imageTotalCount = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 13, IntSerializer.INSTANCE, imageTotalCount);
                    seenMask |= 8192;
                    continue;
                case 14:
                    imageSuccessCount = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 14, IntSerializer.INSTANCE, imageSuccessCount);
                    seenMask |= 16384;
                    continue;
                case 15:
                    urlTotalCount = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 15, IntSerializer.INSTANCE, urlTotalCount);
                    seenMask |= 32768;
                    continue;
                case 16:
                    urlSuccessCount = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 16, IntSerializer.INSTANCE, urlSuccessCount);
                    seenMask |= 65536;
                    continue;
                case 17:
                    imageReason = (String) composite.decodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, imageReason);
                    seenMask |= 131072;
                    continue;
                case 18:
                    urlReason = (String) composite.decodeNullableSerializableElement(serialDescriptor, 18, StringSerializer.INSTANCE, urlReason);
                    seenMask |= 262144;
                    continue;
                case 19:
                    // Read as a plain int through decodeIntElement, matching the non-nullable
                    // intSerializer listed at position 19.
                    traceRevision = composite.decodeIntElement(serialDescriptor, 19);
                    seenMask |= 524288;
                    continue;
                case 20:
                    // Delegates to AdTraceDetailsSerializer.deserialize for the nested structure,
                    // and also accepts an explicit null.
                    details = (AdTraceDetails) composite.decodeNullableSerializableElement(serialDescriptor, 20, AdTraceDetailsSerializer.INSTANCE, details);
                    seenMask |= 1048576;
                    continue;
                default:
                    // Indexes outside 0 to 20 throw UnknownFieldException, and no event is built
                    // in that case.
                    throw new UnknownFieldException(index);
            }
        }
        // Closes the structure that beginStructure opened, before the event is constructed.
        composite.endStructure(serialDescriptor);
        // The mask comes first, followed by the 21 values in descriptor order. Several adjacent
        // parameters share a type, such as the run of Strings and the four Integer counts, so a
        // swapped argument would still compile but would fill the wrong field.
        return new AdTraceEvent(seenMask, eventId, deliveryId, attemptId, appId, eventName, producer, eventTime, elapsedMs, result, reason, hostVersion, mainPluginVersion, adPluginVersion, imageTotalCount, imageSuccessCount, urlTotalCount, urlSuccessCount, imageReason, urlReason, traceRevision, details);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        AdTraceEvent event = (AdTraceEvent) value;
        // A value of another type fails at the cast. A null passes the cast and then fails this
        // check.
        Intrinsics.checkNotNullParameter(event, "value");
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder output = encoder.beginStructure(serialDescriptor);
        // Required elements are written in descriptor order with no null check. Optional ones sit
        // between them at their own indexes.
        output.encodeStringElement(serialDescriptor, 0, event.eventId);
        output.encodeStringElement(serialDescriptor, 1, event.deliveryId);
        // When attemptId is null and the format does not encode defaults, element 2 is left out.
        // Decoding such output then leaves bit 4 clear and attemptId null.
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || event.attemptId != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, event.attemptId);
        }
        output.encodeStringElement(serialDescriptor, 3, event.appId);
        output.encodeStringElement(serialDescriptor, 4, event.eventName);
        output.encodeStringElement(serialDescriptor, 5, event.producer);
        // eventTime is always written as a long, even when it is 0.
        output.encodeLongElement(serialDescriptor, 6, event.eventTime);
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || event.elapsedMs != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 7, LongSerializer.INSTANCE, event.elapsedMs);
        }
        // result is required and is always written as a string.
        output.encodeStringElement(serialDescriptor, 8, event.result);
        if (output.shouldEncodeElementDefault(serialDescriptor, 9) || event.reason != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 9, StringSerializer.INSTANCE, event.reason);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 10) || event.hostVersion != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 10, StringSerializer.INSTANCE, event.hostVersion);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 11) || event.mainPluginVersion != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 11, StringSerializer.INSTANCE, event.mainPluginVersion);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 12) || event.adPluginVersion != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 12, StringSerializer.INSTANCE, event.adPluginVersion);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 13) || event.imageTotalCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 13, IntSerializer.INSTANCE, event.imageTotalCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 14) || event.imageSuccessCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 14, IntSerializer.INSTANCE, event.imageSuccessCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 15) || event.urlTotalCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 15, IntSerializer.INSTANCE, event.urlTotalCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 16) || event.urlSuccessCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 16, IntSerializer.INSTANCE, event.urlSuccessCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 17) || event.imageReason != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 17, StringSerializer.INSTANCE, event.imageReason);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 18) || event.urlReason != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 18, StringSerializer.INSTANCE, event.urlReason);
        }
        // traceRevision is always written, even when 0.
        output.encodeIntElement(serialDescriptor, 19, event.traceRevision);
        // A non-null details value is written as a nested structure by
        // AdTraceDetailsSerializer.serialize, which in turn skips its own null fields.
        if (output.shouldEncodeElementDefault(serialDescriptor, 20) || event.details != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 20, AdTraceDetailsSerializer.INSTANCE, event.details);
        }
        // Closes the structure after the last element, details at index 20.
        output.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The event type has no type parameters, so the library's shared empty array is returned.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
