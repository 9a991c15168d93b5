/*
 * Names the delivery and material a trace belongs to, with a schema version, and carries its own
 * serializer. The two-argument constructor fills schemaVersion with 1. The nested Serializer reads
 * the three elements in any order, starts schemaVersion at 1 so a missing one keeps that value,
 * and rejects data lacking materialId or deliveryId. serialize writes all three elements every
 * time.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/**
 * Which delivery and material a trace belongs to; schemaVersion is 1 unless stored otherwise.
 */
public final class AdTraceMeta {
    public final int materialId;
    public final String deliveryId;
    public final int schemaVersion;

    public AdTraceMeta(int materialId, String deliveryId) {
        this(materialId, deliveryId, 1);
    }

    public AdTraceMeta(int materialId, String deliveryId, int schemaVersion) {
        // deliveryId is the only reference field, so it is the only one checked for null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deliveryId, "deliveryId");
        this.materialId = materialId;
        this.deliveryId = deliveryId;
        this.schemaVersion = schemaVersion;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdTraceMeta)) return false;
        AdTraceMeta other = (AdTraceMeta) obj;
        return materialId == other.materialId && deliveryId.equals(other.deliveryId) && schemaVersion == other.schemaVersion;
    }

    public int hashCode() {
        // Example: materialId 2 and schemaVersion 1 give (62 + deliveryId.hashCode()) * 31 + 1,
        // with int overflow wrapping.
        return (materialId * 31 + deliveryId.hashCode()) * 31 + schemaVersion;
    }

    public String toString() {
        return "AdTraceMeta(materialId=" + materialId + ", deliveryId=" + deliveryId + ", schemaVersion=" + schemaVersion + ")";
    }

    /** Elements materialId, deliveryId (both required) and schemaVersion. */
    public static final class Serializer implements GeneratedSerializer<AdTraceMeta> {
        public static final Serializer INSTANCE = new Serializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            descriptor = new PluginGeneratedSerialDescriptor("com.fenmero.injector.pluginlib.tracing.AdTraceMeta", INSTANCE, 3);
            descriptor.addElement("materialId", false);
            descriptor.addElement("deliveryId", false);
            // true marks schemaVersion optional, in line with the default of 1 that deserialize
            // keeps when the element is not there.
            descriptor.addElement("schemaVersion", true);
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE};
        }

        @Override
        public AdTraceMeta deserialize(Decoder decoder) {
            CompositeDecoder input = decoder.beginStructure(descriptor);
            int seenMask = 0;
            int materialId = 0;
            String deliveryId = null;
            // Starting at 1 is what gives a missing schemaVersion its default; materialId starts
            // at 0 but must be read anyway.
            int schemaVersion = 1;
            for (int index; (index = input.decodeElementIndex(descriptor)) != -1; ) {
                switch (index) {
                    // Each case sets its own bit: materialId 1, deliveryId 2, schemaVersion 4.
                    case 0: materialId = input.decodeIntElement(descriptor, 0); seenMask |= 1; break;
                    case 1: deliveryId = input.decodeStringElement(descriptor, 1); seenMask |= 2; break;
                    case 2: schemaVersion = input.decodeIntElement(descriptor, 2); seenMask |= 4; break;
                    default: throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            // Example: input holding only materialId gives mask 1, and 1 & 3 is not 3, so a
            // missing-field error for deliveryId is thrown; the constructor therefore never
            // receives a null deliveryId from here.
            if ((seenMask & 3) != 3) {
                PluginExceptionsKt.throwMissingFieldException(seenMask, 3, descriptor);
            }
            return new AdTraceMeta(materialId, deliveryId, schemaVersion);
        }

        @Override
        public void serialize(Encoder encoder, AdTraceMeta value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeIntElement(descriptor, 0, value.materialId);
            output.encodeStringElement(descriptor, 1, value.deliveryId);
            // schemaVersion is written even when it is 1, so the output always holds all three
            // elements.
            output.encodeIntElement(descriptor, 2, value.schemaVersion);
            output.endStructure(descriptor);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
