package slot.entry.model;

/** A slot's registration: the pid of the slot's process and the plug-in key it runs. */
public class PluginSlotEntry {
    public final int pid;
    public final String pluginKey;

    public PluginSlotEntry(int pid, String pluginKey) {
        this.pid = pid;
        this.pluginKey = pluginKey;
    }
}
