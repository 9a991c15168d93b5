package process.slots;

import process.ProcessNames;

/** The plug-in slots: each is one process, "host.package:plugin&lt;slot&gt;", slot 0 to COUNT-1. */
public final class ProcessSlots {
    public static final int COUNT = 10;

    private ProcessSlots() {
    }

    // The slot whose process has this name, or -1 when it is no slot's process.
    public static int slotOf(String processName, String hostPackageName) {
        String prefix = hostPackageName + ProcessNames.PLUGIN_PROCESS;
        if (processName == null || !processName.startsWith(prefix)) return -1;
        try {
            int slot = Integer.parseInt(processName.substring(prefix.length()));
            return slot >= 0 && slot < COUNT ? slot : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
