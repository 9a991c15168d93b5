/*
 * Holds the framework's shared state in memory and in state.json under the plug-in root, with
 * every access under the class lock. state and post first call reload, which reads the file again
 * only when its modification time differs from the one last loaded or written. post then applies
 * the change, and save writes the whole state back through a temporary file and an atomic move.
 * init must run before any other call, because file is null until then.
 */
package plugin.manager.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import installed.InstalledPlugin;
import root.PluginRoot;
import slot.entry.model.PluginSlotEntry;

/**
 * The framework's state, kept in one JSON file under the plug-in root so that the host and the
 * slot processes share it: every read picks up a file another process has written since, and every
 * change is applied under the lock and written back at once.
 */
public final class PluginManager {
    private static final String TAG = "PluginManager";

    /**
     * state() hands out this live object, so a change made outside post stays in memory only and
     * may be replaced at the next reload.
     */
    public static final class State {
        public int version;
        // plug-in key -> slot
        public final Map<String, Integer> slotAssign = new LinkedHashMap<>();
        // keys that should be running
        public final List<String> desiredRunning = new ArrayList<>();
        // the temporary key/value store
        public final Map<String, String> kv = new LinkedHashMap<>();
        public final Map<String, InstalledPlugin> plugins = new LinkedHashMap<>();
        // slot -> the registration of the process running it
        public final Map<Integer, PluginSlotEntry> slots = new TreeMap<>();
    }

    public interface Change {
        void apply(State state);
    }

    private static File file;
    private static long loadedAt;
    private static State state = new State();

    private PluginManager() {
    }

    public static synchronized void init(Context context) {
        file = new File(new File(context.getFilesDir(), PluginRoot.DIR), "state.json");
        // lastModified is 0 for a missing file, so -1 never matches it and the reload below always
        // runs.
        loadedAt = -1;
        reload();
    }

    public static synchronized State state() {
        reload();
        return state;
    }

    public static synchronized void post(Change change) {
        reload();
        change.apply(state);
        save();
    }

    // Drops the slot's registration (its process is gone).
    public static void clearSlot(int slot) {
        post(s -> s.slots.remove(slot));
    }

    private static void reload() {
        if (file.lastModified() == loadedAt) return;
        State read = new State();
        try {
            if (file.exists()) {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                read.version = o.optInt("version");
                // Every section except version must be present; a missing slotAssign,
                // desiredRunning, kv, plugins or slots throws JSONException, and the whole file is
                // then treated as empty.
                JSONObject assign = o.getJSONObject("slotAssign");
                for (Iterator<String> it = assign.keys(); it.hasNext(); ) {
                    String key = it.next();
                    read.slotAssign.put(key, assign.getInt(key));
                }
                JSONArray desired = o.getJSONArray("desiredRunning");
                for (int i = 0; i < desired.length(); i++) read.desiredRunning.add(desired.getString(i));
                JSONObject kv = o.getJSONObject("kv");
                for (Iterator<String> it = kv.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // A kv entry stored as JSON null is skipped, so it reads back as absent.
                    if (!kv.isNull(key)) read.kv.put(key, kv.getString(key));
                }
                JSONObject plugins = o.getJSONObject("plugins");
                for (Iterator<String> it = plugins.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject p = plugins.getJSONObject(key);
                    JSONArray deps = p.optJSONArray("deps");
                    String[] depKeys = null;
                    if (deps != null) {
                        depKeys = new String[deps.length()];
                        for (int i = 0; i < depKeys.length; i++) depKeys[i] = deps.getString(i);
                    }
                    read.plugins.put(key, new InstalledPlugin(key, p.getString("packageName"), p.getString("apkPath"),
                            p.getInt("slot"), depKeys, p.has("extra") ? p.getString("extra") : null));
                }
                JSONObject slots = o.getJSONObject("slots");
                for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
                    String slot = it.next();
                    JSONObject e = slots.getJSONObject(slot);
                    // Slots are JSON object names, so they are written as strings and parsed back
                    // here; the TreeMap keeps them in numeric order.
                    read.slots.put(Integer.parseInt(slot), new PluginSlotEntry(e.getInt("pid"), e.getString("key")));
                }
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "unreadable state " + file + ", starting empty", e);
            // A file that cannot be read, or is read only in part, yields a fresh empty State and
            // not the half-filled one.
            read = new State();
        }
        state = read;
        // The time is recorded even for a bad file, so that file is not read again until it
        // changes.
        loadedAt = file.lastModified();
    }

    private static void save() {
        try {
            JSONObject plugins = new JSONObject();
            for (InstalledPlugin p : state.plugins.values()) {
                JSONObject o = new JSONObject().put("packageName", p.packageName).put("apkPath", p.apkPath)
                        .put("slot", p.slot).put("extra", p.extraUri);
                if (p.dependentPluginKeys != null) {
                    JSONArray deps = new JSONArray();
                    for (String dep : p.dependentPluginKeys) deps.put(dep);
                    o.put("deps", deps);
                }
                plugins.put(p.pluginKey, o);
            }
            JSONObject slots = new JSONObject();
            for (Map.Entry<Integer, PluginSlotEntry> e : state.slots.entrySet()) {
                slots.put(String.valueOf(e.getKey()),
                        new JSONObject().put("pid", e.getValue().pid).put("key", e.getValue().pluginKey));
            }
            JSONObject o = new JSONObject().put("version", state.version)
                    .put("slotAssign", new JSONObject(state.slotAssign))
                    .put("desiredRunning", new JSONArray(state.desiredRunning))
                    .put("kv", new JSONObject(state.kv))
                    .put("plugins", plugins)
                    .put("slots", slots);
            File dir = file.getParentFile();
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            // The temporary file and the atomic move mean a reader in another process sees either
            // the old file or the complete new one.
            Files.write(tmp.toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // Taking the new file's own time keeps this process from reading back what it has just
            // written.
            loadedAt = file.lastModified();
        } catch (IOException | JSONException e) {
            // A failed write throws out of post after the change has already been applied in
            // memory.
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
