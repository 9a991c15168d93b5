package com.welrovex.chaos.plugin.hook.oem;

import android.os.Build;

import com.welrovex.chaos.os.CRuntime;

/**
 * The fix-up for Vivo devices that a plug-in process applies when it is initialised: there the
 * process goes by the host package's name with the plug-in process name after it. Elsewhere
 * nothing changes.
 */
public final class VivoCompat {
    private VivoCompat() {
    }

    public static void apply() {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER) || CRuntime.hostContext == null) {
            return;
        }
        String hostProcess = CRuntime.hostContext.getPackageName() + ":" + CRuntime.processName;
        if (ref.android.os.Process.setArgV0 != null) {
            ref.android.os.Process.setArgV0.invoke(hostProcess);
        }
    }
}
