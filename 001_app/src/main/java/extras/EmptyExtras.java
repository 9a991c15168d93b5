package extras;

/**
 * Extras with no entries, the start of a new MutableExtras.
 */
public final class EmptyExtras extends Extras {

    public static final EmptyExtras empty = new EmptyExtras();

    private EmptyExtras() {
    }

}
