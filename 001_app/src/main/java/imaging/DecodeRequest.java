package imaging;

/**
 * What to load: the data a DecodeSource fetches (a URL, a file ...).
 */
public final class DecodeRequest {
    public final Object data;

    public DecodeRequest(Object data) {
        this.data = data;
    }
}
