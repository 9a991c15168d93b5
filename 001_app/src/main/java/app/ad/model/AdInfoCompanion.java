/*
 * Returns the shared AdInfoSerializer singleton for AdInfo.
 */
package app.ad.model;

public final class AdInfoCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return AdInfoSerializer.INSTANCE;
    }
}
