package com.welrovex.chaos.os;

import android.content.Context;

/**
 * What this process runs as: the user and plug-in package it was started for, its process name,
 * and the host Context.
 */
public final class CRuntime {
    /**
     * Android's per-user uid range: a uid divided by it gives the user id.
     */
    private static final int PER_USER_RANGE = 100000;

    /**
     * The user this process was started for; only that user may initialise it.
     */
    public static int expectedUserId = android.os.Process.myUid() / PER_USER_RANGE;
    public static int userId = -1;
    /**
     * The plug-in package this process runs (IntentCompat's settings intents name it).
     */
    public static String packageName;
    public static String processName;
    /**
     * The host Context.
     */
    public static Context hostContext;

    private CRuntime() {
    }

    /**
     * A plug-in runs in the host's ":plugin" processes.
     */
    public static boolean isPluginProcess() {
        String name = processName != null ? processName : android.app.Application.getProcessName();
        return name != null && name.contains(":plugin");
    }
}
