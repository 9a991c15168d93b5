package com.welrovex.chaos.tools.compat;

import android.os.Build;

/**
 * Platform-level checks.
 */
public final class BuildCompat {
    private BuildCompat() {
    }

    /**
     * Android 7.0 (API 24) or later: FileProvider URIs get the prefix grant.
     */
    public static boolean y() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Android 13 (API 33) or later: PackageManager takes ComponentInfoFlags.
     */
    public static boolean A() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
