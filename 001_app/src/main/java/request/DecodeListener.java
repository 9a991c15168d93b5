package request;

/**
 * Told of each step of one load: "fetch_start", "fetch_end", "transform_start", "transform_end".
 */
public interface DecodeListener {
    void onEvent(String event);
}
