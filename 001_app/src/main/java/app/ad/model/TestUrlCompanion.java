package app.ad.model;

public final class TestUrlCompanion {
    /**
     * Returns the shared TestUrlSerializer instance, not a new one.
     */
    public final h1.a_2 serializer() {
        return TestUrlSerializer.INSTANCE;
    }
}
