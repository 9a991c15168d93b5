// Stand-in for the engine's native path redirection (a JNI library that can't run here), in Java.
package com.welrovex.chaos.plugin.hook.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Maps a path under a redirect rule that the engine sets (a path prefix and where it goes) to the
 * redirected path; other paths come back as they are.
 */
public final class CNative {
    private static final Map<String, String> rules = new ConcurrentSkipListMap<>();

    private CNative() {
    }

    /**
     * Sends every path under {@code from} to the same place under {@code to}.
     */
    public static void redirectPath(String from, String to) {
        rules.put(trimSlash(from), trimSlash(to));
    }

    public static String getRedirectedPath(String path) {
        if (path == null) {
            return null;
        }
        String best = null;
        for (String from : rules.keySet()) {
            boolean under = path.equals(from) || path.startsWith(from + "/");
            if (under && (best == null || from.length() > best.length())) {
                best = from;
            }
        }
        return best == null ? path : rules.get(best) + path.substring(best.length());
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
