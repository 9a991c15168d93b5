// Plain stand-in for the engine's slot bootstrap: it loads no plug-in code and starts the plug-in's launcher intent as it is, so a launch reaches only an activity that the system itself knows.
package com.fenmero.shadow.black;

import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.net.URISyntaxException;

import authority.SlotAuthority;
import installed.InstalledPlugin;
import plugin.manager.core.PluginManager;
import process.slots.ProcessSlots;
import resolver.SlotKeyResolver;
import slot.entry.model.PluginSlotEntry;

/**
 * A slot's provider, under {@link SlotAuthority#authFor} of its slot and run in the slot's process
 * (the host's manifest gives each slot one). {@link BlackShadow} calls it: "bootstrap" binds the
 * process to the plug-in the slot is assigned to (its APK is read, and the slot is registered with
 * this pid and the key) and replies "bound"; "bootstrapLaunch" binds it the same way, then starts the
 * launcher intent from the "launcherUri" argument (the plug-in's MAIN/LAUNCHER when there is none)
 * and replies "launched". Any other method only brings the process up.
 */
public class SlotProvider extends ContentProvider {
    private static final String TAG = "SlotProvider";
    private String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final boolean launch = "bootstrapLaunch".equals(method);
        if (!launch && !"bootstrap".equals(method)) return null;
        final Bundle reply = new Bundle();
        final String packageName = bind();
        reply.putBoolean("bound", packageName != null);
        if (launch) reply.putBoolean("launched", packageName != null && launch(packageName, extras));
        return reply;
    }

    // Registers this process for the slot's plug-in; its package, or null when there is none to run.
    private String bind() {
        int slot = -1;
        for (int s = 0; s < ProcessSlots.COUNT; s++) {
            if (SlotAuthority.authFor(s).equals(authority)) slot = s;
        }
        final PluginManager.State state = PluginManager.state();
        final String key = slot < 0 ? null : SlotKeyResolver.resolve(state.slotAssign, slot);
        final InstalledPlugin plugin = key == null ? null : state.plugins.get(key);
        if (plugin == null) {
            Log.w(TAG, "bind: nothing installed for " + authority);
            return null;
        }
        final PackageInfo info = getContext().getPackageManager().getPackageArchiveInfo(plugin.apkPath, 0);
        if (info == null) {
            Log.w(TAG, "bind: unreadable APK " + plugin.apkPath + " of " + key);
            return null;
        }
        final int boundSlot = slot;
        final int pid = Process.myPid();
        PluginManager.post(s -> s.slots.put(boundSlot, new PluginSlotEntry(pid, key)));
        return info.packageName;
    }

    private boolean launch(String packageName, Bundle extras) {
        final String uri = extras == null ? null : extras.getString("launcherUri");
        try {
            final Intent intent = uri != null ? Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.w(TAG, "launch failed for " + packageName, e);
            return false;
        }
    }

    // The slot provider serves calls only.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
