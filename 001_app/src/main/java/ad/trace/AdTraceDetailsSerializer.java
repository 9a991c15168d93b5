/*
 * Converts AdTraceDetails to and from any kotlinx.serialization format through a fixed descriptor
 * of nine optional elements. Decoding reads the elements in whatever order the decoder reports
 * them and records each one in a seen bitmask. It then passes the values and the mask to the
 * AdTraceDetails deserialization constructor. Encoding writes an element only when its value is
 * non-null or when the format asks for default values. One instance is created in the static
 * initializer and shared through INSTANCE.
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
 * Serializer for AdTraceDetails, whose nine properties are all nullable. Element indexes 0 to 8
 * follow descriptor order. That order must agree across the descriptor, childSerializers(), the decode switch and
 * the encode calls.
 */
public final class AdTraceDetailsSerializer implements GeneratedSerializer {
    /**
     * Assigned before the descriptor is built, because the descriptor constructor receives this
     * same serializer instance.
     */
    public static final AdTraceDetailsSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        AdTraceDetailsSerializer adTraceDetailsSerializer = new AdTraceDetailsSerializer();
        INSTANCE = adTraceDetailsSerializer;
        // The serial name is the string given here, not the Java class name, and formats that
        // record or match type names use it. The element count of 9 must equal the number of
        // addElement calls below.
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.AdTraceDetails", adTraceDetailsSerializer, 9);
        // The true flag marks each element as optional, so input may omit any of them without a
        // missing-field error.
        generatedDescriptor.addElement("resourceKind", true);
        generatedDescriptor.addElement("resourceKey", true);
        generatedDescriptor.addElement("resourceIndex", true);
        generatedDescriptor.addElement("failureCode", true);
        generatedDescriptor.addElement("lossCount", true);
        generatedDescriptor.addElement("healthOccurrences", true);
        generatedDescriptor.addElement("pendingCount", true);
        generatedDescriptor.addElement("oldestPendingAgeMs", true);
        generatedDescriptor.addElement("visibilityBlockers", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Each element gets a nullable wrapper. Elements 0, 1 and 3 use the string serializer,
        // elements 2, 6 and 8 the int serializer, and elements 4, 5 and 7 the long serializer,
        // matching the decode and encode calls.
        KSerializer resourceKindSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        KSerializer resourceKeySerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        IntSerializer intSerializer = IntSerializer.INSTANCE;
        KSerializer resourceIndexSerializer = BuiltinSerializersKt.getNullable(intSerializer);
        KSerializer failureCodeSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        return new KSerializer[]{resourceKindSerializer, resourceKeySerializer, resourceIndexSerializer, failureCodeSerializer, BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(intSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(intSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder composite = decoder.beginStructure(serialDescriptor);
        String resourceKind = null;
        String resourceKey = null;
        Integer resourceIndex = null;
        String failureCode = null;
        Long lossCount = null;
        Long healthOccurrences = null;
        Integer pendingCount = null;
        Long oldestPendingAgeMs = null;
        Integer visibilityBlockers = null;
        // Bit 1 << index is set for each element read. For example, input carrying only
        // failureCode (index 3) and pendingCount (index 6) ends with seenMask 8 | 64 = 72.
        int seenMask = 0;
        boolean reading = true;
        while (reading) {
            // The loop ends when decodeElementIndex returns -1, which is the library's signal that
            // the structure has no more elements.
            int index = composite.decodeElementIndex(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    continue;
                case 0:
                    // If an element appears twice, its bit is simply set again, so the mask is
                    // unchanged and the field holds the later decode result.
                    resourceKind = (String) composite.decodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, resourceKind);
                    seenMask |= 1;
                    continue;
                case 1:
                    resourceKey = (String) composite.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, resourceKey);
                    seenMask |= 2;
                    continue;
                case 2:
                    resourceIndex = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 2, IntSerializer.INSTANCE, resourceIndex);
                    seenMask |= 4;
                    continue;
                case 3:
                    failureCode = (String) composite.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, failureCode);
                    seenMask |= 8;
                    continue;
                case 4:
                    lossCount = (Long) composite.decodeNullableSerializableElement(serialDescriptor, 4, LongSerializer.INSTANCE, lossCount);
                    seenMask |= 16;
                    continue;
                case 5:
                    healthOccurrences = (Long) composite.decodeNullableSerializableElement(serialDescriptor, 5, LongSerializer.INSTANCE, healthOccurrences);
                    seenMask |= 32;
                    continue;
                case 6:
                    pendingCount = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 6, IntSerializer.INSTANCE, pendingCount);
                    seenMask |= 64;
                    continue;
                case 7:
                    oldestPendingAgeMs = (Long) composite.decodeNullableSerializableElement(serialDescriptor, 7, LongSerializer.INSTANCE, oldestPendingAgeMs);
                    seenMask |= 128;
                    continue;
                case 8:
                    visibilityBlockers = (Integer) composite.decodeNullableSerializableElement(serialDescriptor, 8, IntSerializer.INSTANCE, visibilityBlockers);
                    seenMask |= 256;
                    continue;
                default:
                    // Any index outside 0 to 8 throws UnknownFieldException. Whether unknown input
                    // keys ever reach this point depends on the decoder's own settings.
                    throw new UnknownFieldException(index);
            }
        }
        // Closes the structure opened by beginStructure, so the decoder can go on with any
        // enclosing value. It is skipped when an exception leaves the loop.
        composite.endStructure(serialDescriptor);
        return new AdTraceDetails(seenMask, resourceKind, resourceKey, resourceIndex, failureCode, lossCount, healthOccurrences, pendingCount, oldestPendingAgeMs, visibilityBlockers);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        AdTraceDetails details = (AdTraceDetails) value;
        // A value of another type fails at the cast with ClassCastException. A null passes the
        // cast and then fails this check.
        Intrinsics.checkNotNullParameter(details, "value");
        SerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder output = encoder.beginStructure(serialDescriptor);
        // A null property is skipped unless shouldEncodeElementDefault returns true for its index,
        // in which case an explicit null is written. A skipped element later decodes with its bit
        // clear, which gives the same null field as an explicit null does.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || details.resourceKind != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer.INSTANCE, details.resourceKind);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || details.resourceKey != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, details.resourceKey);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || details.resourceIndex != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 2, IntSerializer.INSTANCE, details.resourceIndex);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || details.failureCode != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, details.failureCode);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || details.lossCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 4, LongSerializer.INSTANCE, details.lossCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || details.healthOccurrences != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 5, LongSerializer.INSTANCE, details.healthOccurrences);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || details.pendingCount != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 6, IntSerializer.INSTANCE, details.pendingCount);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || details.oldestPendingAgeMs != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 7, LongSerializer.INSTANCE, details.oldestPendingAgeMs);
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 8) || details.visibilityBlockers != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 8, IntSerializer.INSTANCE, details.visibilityBlockers);
        }
        // Must follow the last element write so the format can close the structure.
        output.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        // The details type has no type parameters, so the library's shared empty array is
        // returned.
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
