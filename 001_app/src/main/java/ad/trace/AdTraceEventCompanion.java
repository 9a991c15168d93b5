package ad.trace;

/**
 * Gives access to the single shared serializer instance for AdTraceEvent.
 */
public final class AdTraceEventCompanion {
    public final h1.a_2 serializer() {
        return AdTraceEventSerializer.INSTANCE;
    }
}
