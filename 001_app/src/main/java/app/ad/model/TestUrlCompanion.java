/*
 * Returns the shared TestUrlSerializer singleton for TestUrl.
 */
package app.ad.model;

public final class TestUrlCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return TestUrlSerializer.INSTANCE;
    }
}
