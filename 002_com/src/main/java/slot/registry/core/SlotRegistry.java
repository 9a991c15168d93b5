package slot.registry.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import plugin.manager.core.PluginManager;
import running.RunningPlugin;
import slot.entry.model.PluginSlotEntry;

/**
 * The slots' registrations: a slot's provider registers its process (pid and key) when it binds
 * the plug-in, and PluginManager.clearSlot drops it when the process is stopped.
 */
public final class SlotRegistry {
    private SlotRegistry() {
    }

    public static PluginSlotEntry entryAt(int slot) {
        return PluginManager.state().slots.get(slot);
    }

    // Every registered slot, in slot order.
    public static List<RunningPlugin> all() {
        List<RunningPlugin> running = new ArrayList<>();
        for (Map.Entry<Integer, PluginSlotEntry> e : PluginManager.state().slots.entrySet()) {
            running.add(new RunningPlugin(e.getKey(), e.getValue().pid, e.getValue().pluginKey));
        }
        return running;
    }
}
