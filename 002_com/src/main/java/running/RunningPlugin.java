package running;

import installed.InstalledPlugin;

/** A plug-in running in a slot; installedPlugin is filled in by BlackShadow.getRunningPlugins. */
public class RunningPlugin {
    public final int slot;
    public final int pid;
    public final String pluginKey;
    public InstalledPlugin installedPlugin;

    public RunningPlugin(int slot, int pid, String pluginKey) {
        this.slot = slot;
        this.pid = pid;
        this.pluginKey = pluginKey;
    }

    @Override
    public String toString() {
        return "RunningPlugin{" + pluginKey + " slot=" + slot + " pid=" + pid + " " + installedPlugin + "}";
    }
}
