/*
 * Builds a ReliableHealthDelivery serializer around the serializer for its event type and holds no
 * state of its own.
 */
package ad.trace;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class ReliableHealthDeliveryCompanion {
    public final <E> KSerializer serializer(KSerializer typeSerial0) {
        Intrinsics.checkNotNullParameter(typeSerial0, "typeSerial0");
        return new ReliableHealthDeliverySerializer(typeSerial0);
    }
}
