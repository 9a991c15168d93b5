/*
 * Receives the calls defined by IPlugClient inside a plugin process and forwards them to the
 * process's activity and service managers. One instance per process is created lazily by
 * getInstance; initProcess then records the user, package and process name in CRuntime, renames
 * the process and installs hooks. Most forwarded calls require that initialization to have
 * happened first and throw otherwise, and markReady records a separate readiness flag.
 */
package com.welrovex.chaos.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.welrovex.chaos.os.CRuntime;
import com.welrovex.chaos.parcel.CBroadcastPendingResult;
import com.welrovex.chaos.plugin.hook.HookFactory;
import com.welrovex.chaos.plugin.hook.oem.VivoCompat;
import com.welrovex.chaos.plugin.ipc.CActivityManager;
import com.welrovex.chaos.plugin.ipc.CServiceFetcherManager;
import com.welrovex.chaos.plugin.stub.service.CServiceManager;

import java.util.List;

import ref.android.ddm.DdmHandleAppName;
import ref.com.android.internal.content.ReferrerIntent;

public class PlugClient extends IPlugClient.Stub {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    static volatile PlugClient sInstance;

    boolean mInitialized = false;
    private boolean mReady;


    public PlugClient() {
        if (CRuntime.isPluginProcess()) {
            CServiceFetcherManager.init();
        }
    }

    /**
     * Locks on this, the same monitor initRuntime holds while setting the flag, so a call racing
     * with initialization waits until it has finished.
     */
    private void checkInitialized() {
        synchronized (this) {
            if (!mInitialized) {
                throw new RuntimeException("插件进程未初始化!");
            }
        }
    }


    /**
     * When the user id does not match, initRuntime returns early and the instance comes back
     * uninitialized, so later checked calls throw.
     */
    public static PlugClient initProcess(int userID, String packageName, String processName) {
        getInstance().initRuntime(userID, packageName, processName);
        return PlugClient.getInstance();
    }

    public static PlugClient getInstance() {
        if (sInstance == null) {
            synchronized (PlugClient.class) {
                if (sInstance == null) {
                    sInstance = new PlugClient();
                }
            }
        }
        return sInstance;
    }


    @Override
    public boolean checkComponentState(ComponentName card, int type) {
        checkInitialized();
        return CServiceManager.get().checkComponentState(card, type);
    }


    public void exitProcess() {
        int id = CRuntime.userId;
        String processName = CRuntime.processName;
        String pkg = CRuntime.packageName;
        System.exit(0);
    }

    public void initRuntime(int userID, String packageName, String processName) {
        synchronized (this) {
            // only the process started for the expected user gets initialized
            if (CRuntime.expectedUserId != userID) {
                int oldId = CRuntime.expectedUserId;
                int newId = CRuntime.userId;
                return;
            }
            // checkInitialized takes the same lock, so no other thread sees the flag before the
            // rest of this block has run.
            mInitialized = true;
            CRuntime.userId = userID;
            CRuntime.packageName = packageName;
            CRuntime.processName = processName;
            // Each reflected handle is invoked only when non-null, so when one is unavailable that
            // renaming step is simply skipped.
            if (ref.android.os.Process.setArgV0 != null) {
                ref.android.os.Process.setArgV0.invoke(CRuntime.processName);
            }
            if (DdmHandleAppName.setAppName != null) {
                DdmHandleAppName.setAppName.invoke(CRuntime.processName, 0);
            }

            // Hook installation runs only after the identity fields and process name have been
            // set.
            HookFactory.get().install();
            VivoCompat.apply();
            android.os.Process.myPid();
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Requires initialization; always returns 0.
     */
    public int markReady() {
        checkInitialized();
        mReady = true;

        return 0;
    }


    @Override
    public void bindService(IPlugClient IBlyClient, IBinder token, ComponentName card) {
        checkInitialized();
        // The component goes first here, unlike the interface order, with client and token passed
        // unchanged.
        CServiceManager.get().bindService(card, IBlyClient, token);
    }

    @Override
    public void dispatchNewIntent(IBinder token, String referrer, Intent intent) {
        checkInitialized();
        // The reflected ReferrerIntent constructor combines the intent and referrer into one
        // intent before it is handed on.
        CActivityManager.get().dispatchNewIntent(token, ReferrerIntent.ctor.newInstance(intent, referrer));
    }

    @Override
    public IBinder acquireProvider(ProviderInfo providerInfo) {
        if (providerInfo != null) {
            String authority = providerInfo.authority;
        }
        int uid = CRuntime.userId;
        String processName = CRuntime.processName;
        return CActivityManager.get().acquireProvider(providerInfo);
    }


    @Override
    public void finishActivity(IBinder token) {
        checkInitialized();
        CActivityManager.get().finishActivity(token);
    }


    @Override
    public void unbindService(IPlugClient IBlyClient, IBinder token) {
        checkInitialized();
        // Any exception from the service manager is swallowed, so unbinding never reports a
        // failure to the caller.
        try {
            CServiceManager.get().unbindService(IBlyClient, token);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void clearActivities() {
        checkInitialized();
        CActivityManager.get().clearActivities();
    }


    @Override
    public boolean startActivities(IBinder token, Intent[] intents, Bundle options) {
        checkInitialized();
        return CActivityManager.get().startActivities(token, intents, options);
    }

    @Override
    public boolean startActivity(IBinder token, Intent intent, Bundle options) {
        checkInitialized();
        return CActivityManager.get().startActivity(token, intent, options);
    }

    @Override
    public void deliverBroadcast(ComponentName card, CBroadcastPendingResult pendingResult, Intent intent) {
        checkInitialized();
        CActivityManager.get().deliverBroadcast(card, pendingResult, intent);
    }


    @Override
    public List getServices() {
        return CServiceManager.get().getServices();
    }
}
