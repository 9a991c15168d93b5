// Plain stand-in for the engine's service machinery: it records each bind per client; no Service is created and onBind never runs.
package com.welrovex.chaos.plugin.stub.service;

import android.content.ComponentName;
import android.os.IBinder;

import com.welrovex.chaos.plugin.IPlugClient;
import com.welrovex.chaos.plugin.ipc.CActivityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services bound in this plug-in process and, for each, its clients by connection token.
 */
public final class CServiceManager {
    public static final int TYPE_ACTIVITY = 0;
    public static final int TYPE_SERVICE = 1;
    private static final CServiceManager INSTANCE = new CServiceManager();

    private final Map<ComponentName, Map<IBinder, IPlugClient>> bound = new LinkedHashMap<>();

    public static CServiceManager get() {
        return INSTANCE;
    }

    public synchronized void bindService(ComponentName component, IPlugClient client, IBinder token) {
        Map<IBinder, IPlugClient> clients = bound.get(component);
        if (clients == null) {
            clients = new LinkedHashMap<>();
            bound.put(component, clients);
        }
        clients.put(token, client);
    }

    /**
     * Drops the client's connection; a service with no client left is no longer bound.
     */
    public synchronized void unbindService(IPlugClient client, IBinder token) {
        bound.values().removeIf(clients -> {
            IPlugClient bound = clients.get(token);
            if (bound != null && bound.asBinder() == client.asBinder()) {
                clients.remove(token);
            }
            return clients.isEmpty();
        });
    }

    public synchronized List<ComponentName> getServices() {
        return new ArrayList<>(bound.keySet());
    }

    /**
     * Whether the component runs here: a bound service, or a started activity.
     */
    public synchronized boolean checkComponentState(ComponentName component, int type) {
        if (type == TYPE_SERVICE) {
            return bound.containsKey(component);
        }
        return type == TYPE_ACTIVITY && CActivityManager.get().isRunning(component);
    }
}
