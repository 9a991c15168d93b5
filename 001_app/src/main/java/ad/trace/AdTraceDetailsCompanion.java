/*
 * Returns the shared AdTraceDetailsSerializer instance as the details type's serializer.
 */
package ad.trace;

import kotlinx.serialization.KSerializer;

public final class AdTraceDetailsCompanion {
    public final KSerializer serializer() {
        return AdTraceDetailsSerializer.INSTANCE;
    }
}
