package guard.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** One start at a time per plug-in key, and the rule for undoing a failed one. */
public final class Guard {
    private static final ConcurrentHashMap<String, Object> LOCKS = new ConcurrentHashMap<>();

    private Guard() {
    }

    // Runs the body while holding the key's lock; bodies for other keys run alongside.
    public static <T> T runGuarded(String pluginKey, Supplier<T> body) {
        Object lock = LOCKS.computeIfAbsent(String.valueOf(pluginKey), k -> new Object());
        synchronized (lock) {
            return body.get();
        }
    }

    /**
     * Whether a start's key leaves desiredRunning: only when the start failed and the slot does not
     * run the key anyway (an earlier start may still be running it).
     */
    public static boolean decide(boolean success, boolean slotRunsKey) {
        return !success && !slotRunsKey;
    }
}
