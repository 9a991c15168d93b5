package ad.trace;

/**
 * Builds a delivery serializer for a given event serializer.
 */
public final class ReliableHealthDeliveryCompanion {
    public final <E> h1.a_2 serializer(h1.a_2 typeSerial0) {
        O0.i_2.e(typeSerial0, "typeSerial0");
        return new ReliableHealthDeliverySerializer(typeSerial0);
    }
}
