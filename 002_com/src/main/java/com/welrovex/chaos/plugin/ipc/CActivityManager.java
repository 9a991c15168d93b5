// Plain stand-in for the engine's activity and broadcast machinery: activities start on the host Context, not through stub activities, and a receiver runs without the broadcast's pending result, so one that sets a result throws.
package com.welrovex.chaos.plugin.ipc;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.welrovex.chaos.os.CRuntime;
import com.welrovex.chaos.parcel.CBroadcastPendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities of this plug-in process, by the token they were started with, and its providers
 * and broadcast receivers.
 */
public final class CActivityManager {
    private static final CActivityManager INSTANCE = new CActivityManager();

    /**
     * An activity started in this process: the intent it runs and the new intents sent to it.
     */
    public static final class ActivityRecord {
        public final Intent intent;
        public final List<Intent> newIntents = new ArrayList<>();

        ActivityRecord(Intent intent) {
            this.intent = intent;
        }
    }

    public final Map<IBinder, ActivityRecord> activities = new LinkedHashMap<>();
    private final Map<String, ContentProvider> providers = new HashMap<>();

    public static CActivityManager get() {
        return INSTANCE;
    }

    public boolean startActivity(IBinder token, Intent intent, Bundle options) {
        return startActivities(token, new Intent[]{intent}, options);
    }

    /**
     * Starts the intents on the host Context; false when the system finds no activity for them.
     */
    public boolean startActivities(IBinder token, Intent[] intents, Bundle options) {
        Intent[] launch = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            launch[i] = new Intent(intents[i]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            CRuntime.hostContext.startActivities(launch, options);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        synchronized (activities) {
            activities.put(token, new ActivityRecord(intents[intents.length - 1]));
        }
        return true;
    }

    public void finishActivity(IBinder token) {
        synchronized (activities) {
            activities.remove(token);
        }
    }

    public void clearActivities() {
        synchronized (activities) {
            activities.clear();
        }
    }

    public void dispatchNewIntent(IBinder token, Intent intent) {
        synchronized (activities) {
            ActivityRecord record = activities.get(token);
            if (record != null) {
                record.newIntents.add(intent);
            }
        }
    }

    /**
     * Whether an activity of this component runs in this process.
     */
    public boolean isRunning(ComponentName component) {
        synchronized (activities) {
            for (ActivityRecord record : activities.values()) {
                if (component.equals(record.intent.getComponent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the plug-in's provider on first use and returns its binder; null when it can't be
     * created.
     */
    public IBinder acquireProvider(ProviderInfo info) {
        if (info == null) {
            return null;
        }
        synchronized (providers) {
            ContentProvider provider = providers.get(info.authority);
            if (provider == null) {
                try {
                    provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    return null;
                }
                provider.attachInfo(CRuntime.hostContext, info);
                providers.put(info.authority, provider);
            }
            return provider.getIContentProvider().asBinder();
        }
    }

    /**
     * Runs the plug-in's receiver on the intent.
     */
    public void deliverBroadcast(ComponentName component, CBroadcastPendingResult pendingResult, Intent intent) {
        BroadcastReceiver receiver;
        try {
            receiver = (BroadcastReceiver) Class.forName(component.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("No receiver " + component, e);
        }
        intent.setComponent(component);
        receiver.onReceive(CRuntime.hostContext, intent);
    }
}
