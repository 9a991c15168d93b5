package installed;

import java.util.Arrays;

/** An installed plug-in: its key, the package read from its APK, the copy it runs from, its slot. */
public class InstalledPlugin {
    public final String pluginKey;
    public final String packageName;
    public final String apkPath;
    public final int slot;
    public final String[] dependentPluginKeys;
    // The install call's Intent as an "intent:" URI, or null.
    public final String extraUri;

    public InstalledPlugin(String pluginKey, String packageName, String apkPath, int slot,
                           String[] dependentPluginKeys, String extraUri) {
        this.pluginKey = pluginKey;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.slot = slot;
        this.dependentPluginKeys = dependentPluginKeys;
        this.extraUri = extraUri;
    }

    @Override
    public String toString() {
        return "InstalledPlugin{" + pluginKey + " " + packageName + " slot=" + slot + " apk=" + apkPath
                + " deps=" + Arrays.toString(dependentPluginKeys) + "}";
    }
}
