package host.task;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import plugin.manager.core.PluginManager;
import slot.entry.model.PluginSlotEntry;

/**
 * The host's start-up work on the state: brings it up to the given version and reconciles it, so
 * that only plug-ins whose APK is still there keep a slot, only slot holders stay desired, and a
 * slot registration that does not match the slot's key is dropped.
 */
public class HostTask implements Runnable {
    private final int version;

    public HostTask(int version) {
        this.version = version;
    }

    @Override
    public void run() {
        PluginManager.post(state -> {
            if (state.version < version) state.version = version;
            state.plugins.values().removeIf(p -> !new File(p.apkPath).isFile());
            state.slotAssign.keySet().retainAll(state.plugins.keySet());
            state.desiredRunning.retainAll(state.slotAssign.keySet());
            for (Iterator<Map.Entry<Integer, PluginSlotEntry>> it = state.slots.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, PluginSlotEntry> e = it.next();
                if (!e.getKey().equals(state.slotAssign.get(e.getValue().pluginKey))) it.remove();
            }
        });
    }
}
