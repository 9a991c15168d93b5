package com.welrovex.chaos.plugin.ipc;

import android.content.Context;

import com.welrovex.chaos.os.CRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The system services a plug-in process fetches, taken once from the host Context.
 */
public final class CServiceFetcherManager {
    public static final Map<String, Object> services = new ConcurrentHashMap<>();

    private CServiceFetcherManager() {
    }

    /**
     * Fetches the services that the plug-in's components use from the host Context.
     */
    public static void init() {
        Context host = CRuntime.hostContext;
        if (host == null) {
            return;
        }
        for (String name : new String[]{Context.ACTIVITY_SERVICE, Context.NOTIFICATION_SERVICE, Context.CLIPBOARD_SERVICE}) {
            Object service = host.getSystemService(name);
            if (service != null) {
                services.put(name, service);
            }
        }
    }
}
