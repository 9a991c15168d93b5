package com.welrovex.chaos.os;

/**
 * Extras that the engine's stub components put on the intents they hand on.
 */
public final class CStub {
    /**
     * Set (true) on an ACTION_SEND intent whose EXTRA_STREAM was rewritten to a redirected path.
     */
    public static final String EXTRA_STREAM_REDIRECTED = "_chaos_|_stream_redirected_";

    private CStub() {
    }
}
