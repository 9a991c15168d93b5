/*
 * Both lookups reload the shared state first; findAll copies the values into a new list, and find
 * gives null for an unknown key.
 */
package plugin.query;

import java.util.ArrayList;
import java.util.List;

import installed.InstalledPlugin;
import plugin.manager.core.PluginManager;

/** Reads the installed plug-ins from the manager's state. */
public final class PluginQuery {
    private PluginQuery() {
    }

    public static List<InstalledPlugin> findAll() {
        return new ArrayList<>(PluginManager.state().plugins.values());
    }

    public static InstalledPlugin find(String pluginKey) {
        return PluginManager.state().plugins.get(pluginKey);
    }
}
