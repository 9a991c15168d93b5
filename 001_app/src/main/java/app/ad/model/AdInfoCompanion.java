package app.ad.model;

public final class AdInfoCompanion {
    /**
     * Returns the shared AdInfoSerializer instance, not a new one.
     */
    public final h1.a_2 serializer() {
        return AdInfoSerializer.INSTANCE;
    }
}
