package com.welrovex.chaos.plugin.hook;

import android.app.ActivityThread;

import com.welrovex.chaos.os.CRuntime;

/**
 * What a plug-in process installs when it is initialised: the host Context it runs on.
 */
public final class HookFactory {
    private static final HookFactory INSTANCE = new HookFactory();
    private boolean installed;

    public static HookFactory get() {
        return INSTANCE;
    }

    public synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        if (CRuntime.hostContext == null) {
            CRuntime.hostContext = ActivityThread.currentApplication();
        }
    }
}
