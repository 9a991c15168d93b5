package ad.trace;

/**
 * Gives access to the single shared serializer instance for AdTraceContext.
 */
public final class AdTraceContextCompanion {
    public final kotlinx.serialization.KSerializer<AdTraceContext> serializer() {
        return AdTraceContextSerializer.INSTANCE;
    }
}
