/*
 * Returns the shared AdTraceEventSerializer instance as the event type's serializer.
 */
package ad.trace;

import kotlinx.serialization.KSerializer;

public final class AdTraceEventCompanion {
    public final KSerializer serializer() {
        return AdTraceEventSerializer.INSTANCE;
    }
}
