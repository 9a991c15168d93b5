package ad.trace;

/**
 * Gives access to the single shared serializer instance for AdTraceDetails.
 */
public final class AdTraceDetailsCompanion {
    public final h1.a_2 serializer() {
        return AdTraceDetailsSerializer.INSTANCE;
    }
}
