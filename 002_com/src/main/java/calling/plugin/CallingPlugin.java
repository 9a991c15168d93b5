package calling.plugin;

import android.os.Binder;
import android.os.Process;

import process.slots.ProcessSlots;
import slot.entry.model.PluginSlotEntry;
import slot.registry.core.SlotRegistry;

/** The plug-in on the other end of the binder call being served. */
public final class CallingPlugin {
    private CallingPlugin() {
    }

    // Key of the slot whose process made the current call; null outside a call from another process.
    public static String keyFromCaller() {
        int pid = Binder.getCallingPid();
        if (pid == Process.myPid()) return null;
        for (int slot = 0; slot < ProcessSlots.COUNT; slot++) {
            PluginSlotEntry entry = SlotRegistry.entryAt(slot);
            if (entry != null && entry.pid == pid) return entry.pluginKey;
        }
        return null;
    }
}
