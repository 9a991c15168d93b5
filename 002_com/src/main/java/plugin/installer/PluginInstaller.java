/*
 * Installs and removes plug-ins in the state that PluginManager keeps. install checks the key, the
 * APK's package info and that every dependency is already installed, copies the APK to
 * plugins/<key>/base.apk under the plug-in root, and then, in one PluginManager.post, picks a slot
 * and records the key. uninstall stops the key, removes it from the state and then deletes its
 * directory. Only the slot choice and the state update run under PluginManager's lock; the file
 * copy comes before it.
 */
package plugin.installer;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenmero.shadow.black.BlackShadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import install.result.model.InstallResult;
import installed.InstalledPlugin;
import plugin.manager.core.PluginManager;
import process.slots.ProcessSlots;
import root.PluginRoot;

/**
 * Installs a plug-in: reads the APK's package, copies the APK under the plug-in root and gives the
 * key a slot. A key that is installed again keeps its slot and gets the new APK.
 */
public final class PluginInstaller {
    private PluginInstaller() {
    }

    public static InstallResult install(String pluginKey, String apkPath, int preferredSlot,
                                        String[] dependentPluginKeys, Intent extra) {
        if (pluginKey == null || pluginKey.isEmpty()) return InstallResult.fail(pluginKey, "no plugin key");
        PackageInfo info = BlackShadow.getContext().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) return InstallResult.fail(pluginKey, "not a readable APK: " + apkPath);
        // A null dependency list passes; otherwise each listed key must already be in the state's
        // plugins, and this is checked before any file is touched.
        if (dependentPluginKeys != null) {
            for (String dep : dependentPluginKeys) {
                if (!PluginManager.state().plugins.containsKey(dep)) {
                    return InstallResult.fail(pluginKey, "dependency not installed: " + dep);
                }
            }
        }
        File dir = pluginDir(pluginKey);
        File apk = new File(dir, "base.apk");
        try {
            dir.mkdirs();
            // The copy goes to a temporary name first and is then moved over base.apk, so a failed
            // copy leaves an earlier install's base.apk as it was.
            File tmp = new File(dir, "base.apk.tmp");
            Files.copy(new File(apkPath).toPath(), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return InstallResult.fail(pluginKey, "copy failed: " + e);
        }
        final String extraUri = extra == null ? null : extra.toUri(Intent.URI_INTENT_SCHEME);
        // The lambda hands the slot out through a one-element array; it stays -1 when pickSlot
        // finds none, and then nothing is written to the state.
        final int[] slot = {-1};
        PluginManager.post(state -> {
            slot[0] = pickSlot(state.slotAssign, pluginKey, preferredSlot);
            if (slot[0] < 0) return;
            state.slotAssign.put(pluginKey, slot[0]);
            state.plugins.put(pluginKey, new InstalledPlugin(pluginKey, info.packageName, apk.getPath(),
                    slot[0], dependentPluginKeys, extraUri));
        });
        // The freshly copied directory is removed when no slot is free; a reinstall never gets
        // here, because its key keeps its own slot.
        if (slot[0] < 0) {
            deleteDir(dir);
            return InstallResult.fail(pluginKey, "no free slot");
        }
        return InstallResult.ok(pluginKey, info.packageName, slot[0]);
    }

    // Stops the plug-in if its slot runs it, then forgets it and deletes its copy.
    public static void uninstall(String pluginKey) {
        if (pluginKey == null) return;
        BlackShadow.get().stopPlugin(pluginKey);
        PluginManager.post(state -> {
            state.slotAssign.remove(pluginKey);
            state.plugins.remove(pluginKey);
            state.desiredRunning.remove(pluginKey);
        });
        deleteDir(pluginDir(pluginKey));
    }

    // The key's own slot, else the preferred one when free, else the first free one; -1 if none.
    private static int pickSlot(Map<String, Integer> slotAssign, String pluginKey, int preferredSlot) {
        Integer own = slotAssign.get(pluginKey);
        if (own != null) return own;
        // Example: with slots 0 and 5 taken, a preference of 5 is skipped and the loop returns 1;
        // a preference out of range, such as -1 or 10, goes straight to the loop.
        if (preferredSlot >= 0 && preferredSlot < ProcessSlots.COUNT && !slotAssign.containsValue(preferredSlot)) {
            return preferredSlot;
        }
        for (int slot = 0; slot < ProcessSlots.COUNT; slot++) {
            if (!slotAssign.containsValue(slot)) return slot;
        }
        return -1;
    }

    private static File pluginDir(String pluginKey) {
        return new File(new File(PluginRoot.instance().dir(), "plugins"), pluginKey);
    }

    /**
     * Removes only the files directly inside the directory and then the directory itself; there is
     * no recursion.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
        dir.delete();
    }
}
