package symbols;

/**
 * A named marker object (kotlinx's Symbol is internal), compared by identity.
 */
public final class UndefinedMarker {
    public final int kind;
    public final String symbol;

    public UndefinedMarker(int kind, String symbol) {
        this.kind = kind;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return '<' + symbol + '>';
    }
}
