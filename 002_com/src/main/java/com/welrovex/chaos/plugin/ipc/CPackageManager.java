package com.welrovex.chaos.plugin.ipc;

import com.welrovex.chaos.os.CRuntime;

/**
 * The engine's view of plug-in packages in this process.
 */
public final class CPackageManager {
    private static final CPackageManager INSTANCE = new CPackageManager();

    public static CPackageManager o() {
        return INSTANCE;
    }

    /**
     * Whether the package is the plug-in that this process runs.
     */
    public boolean A(String packageName) {
        return packageName != null && packageName.equals(CRuntime.packageName);
    }
}
