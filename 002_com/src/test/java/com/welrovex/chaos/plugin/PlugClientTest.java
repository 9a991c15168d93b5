/*
 * Robolectric tests of PlugClient and of the IPlugClient, IPluginManager and IServiceProxy stubs
 * with their proxies. remote wraps a stub in a plain Binder, so asInterface returns the Proxy and
 * each call is marshalled through Parcels both ways, nulls included. reset restores the PlugClient
 * singleton, the CRuntime fields and the activity records before each test, and clearDefaults
 * drops every default implementation after it, since all of them are static and would leak into
 * later tests.
 */
package com.welrovex.chaos.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrovex.chaos.host.IPluginManager;
import com.welrovex.chaos.host.IServiceProxy;
import com.welrovex.chaos.os.CRuntime;
import com.welrovex.chaos.parcel.CPackage;
import com.welrovex.chaos.plugin.ipc.CActivityManager;
import com.welrovex.chaos.plugin.stub.service.CServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlugClientTest {
    public static class First extends Activity {
    }

    public static class Second extends Activity {
    }

    /**
     * A binder of another process: it hands each call to the stub but gives no local interface,
     * so asInterface wraps it in the Proxy.
     */
    static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact runs the stub's onTransact on the same Parcels, so
                // the Proxy reads exactly the reply the stub wrote.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * A plug-in manager with one package, "p", at version 3.
     */
    static class Manager extends IPluginManager.Stub {
        /**
         * Each call builds a new CPackage, so callers compare its fields after the Parcel round
         * trip, not identity.
         */
        static CPackage pkg(String name) {
            CPackage p = new CPackage();
            p.packageName = name;
            p.versionCode = 3;
            return p;
        }

        public boolean isEnabled() { return true; }
        public boolean isRunning() { return false; }
        public void setVerbose(boolean value) { }
        public boolean isLocked() { return false; }
        /**
         * The uid is 10042 for "p" and -1 for any other name; getPackageInfo and hasPackage
         * likewise know only "p".
         */
        public int getUidByPackage(String pkg) { return "p".equals(pkg) ? 10042 : -1; }
        public void setAutoStart(boolean value) { }
        public String getVersionName() { return "1.0"; }
        public boolean isInstalled() { return true; }
        /**
         * This fills the caller's list and returns the count. Through the Proxy the test still
         * sees the list filled, so the call copies the list back from the reply.
         */
        public int queryPackages(int flags, List<CPackage> cps) { cps.add(pkg("p")); return 1; }
        public int getPluginCount() { return 1; }
        public CPackage getPackageInfo(String name) { return "p".equals(name) ? pkg(name) : null; }
        public void removePackage(String name) { }
        public int getStatus() { return 0; }
        public boolean hasPackage(String pkg) { return "p".equals(pkg); }
        public String getPluginPath() { return null; }
        public void installPackage(String pkg, String path, String option) { }
        public void setDebugMode(boolean debug) { }
        public boolean isPackageSupported(String pkg) { return true; }
    }

    @Test
    public void pluginManagerProxyCarriesPackagesAndNulls() throws Exception {
        IPluginManager proxy = IPluginManager.Stub.asInterface(remote(new Manager()));
        assertEquals(3, proxy.getPackageInfo("p").versionCode);
        // A null CPackage from the stub arrives as null, not as an empty object.
        assertNull(proxy.getPackageInfo("q"));
        List<CPackage> list = new ArrayList<>();
        assertEquals(1, proxy.queryPackages(0, list));
        assertEquals("p", list.get(0).packageName);
        assertEquals(10042, proxy.getUidByPackage("p"));
        assertTrue(proxy.hasPackage("p"));
        assertNull(proxy.getPluginPath());
        assertEquals("1.0", proxy.getVersionName());
    }

    @Before
    public void reset() {
        // getInstance returns what initProcess set up, so this field is cleared for each test to
        // start from an uninitialised process.
        PlugClient.sInstance = null;
        CRuntime.hostContext = RuntimeEnvironment.getApplication();
        // User 0 is what initProcess(0, ...) must match; the test using user 10 expects the client
        // to stay uninitialised.
        CRuntime.expectedUserId = 0;
        // The activity records are reached statically, so those left by an earlier test would
        // change the counts checked later.
        CActivityManager.get().clearActivities();
    }

    @After
    public void clearDefaults() {
        // A default left set would answer later calls made through a binder that handles no code.
        IPlugClient.Stub.setDefaultImpl(null);
        IServiceProxy.Stub.setDefaultImpl(null);
        IPluginManager.Stub.setDefaultImpl(null);
    }

    @Test
    public void initialisedProcessServesCallsThroughTheProxy() throws Exception {
        // Initialising also sets CRuntime.packageName to the plug-in package given here.
        PlugClient client = PlugClient.initProcess(0, "com.example.plugin", "com.host:plugin0");
        assertTrue(client.isInitialized());
        assertEquals("com.example.plugin", CRuntime.packageName);
        IPlugClient proxy = IPlugClient.Stub.asInterface(remote(client));
        IBinder a = new Binder();
        IBinder b = new Binder();
        ComponentName first = new ComponentName(CRuntime.hostContext, First.class);
        // Both starts reach the host application, whose Robolectric shadow records them; they are
        // read back latest first, Second and then First.
        assertTrue(proxy.startActivity(a, new Intent().setComponent(first), null));
        assertTrue(proxy.startActivities(b, new Intent[]{new Intent().setComponent(new ComponentName(CRuntime.hostContext, Second.class))}, null));
        assertEquals(Second.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(First.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A started activity keeps its component active until finishActivity removes its record.
        assertTrue(proxy.checkComponentState(first, CServiceManager.TYPE_ACTIVITY));
        proxy.dispatchNewIntent(a, "com.referrer", new Intent("again"));
        // The new intent is kept on the record stored under token a.
        assertEquals("again", CActivityManager.get().activities.get(a).newIntents.get(0).getAction());
        proxy.finishActivity(a);
        assertFalse(proxy.checkComponentState(first, CServiceManager.TYPE_ACTIVITY));
        // Only the record started under token b remains once a is finished.
        assertEquals(1, CActivityManager.get().activities.size());

        ComponentName service = new ComponentName("com.example.plugin", "com.example.plugin.Sync");
        IBinder connection = new Binder();
        proxy.bindService(proxy, connection, service);
        assertEquals(1, proxy.getServices().size());
        assertTrue(proxy.checkComponentState(service, CServiceManager.TYPE_SERVICE));
        // Unbinding with the same first argument and connection removes the binding, so
        // getServices becomes empty.
        proxy.unbindService(proxy, connection);
        assertTrue(proxy.getServices().isEmpty());
        proxy.clearActivities();
        assertTrue(CActivityManager.get().activities.isEmpty());
    }

    @Test
    public void callsNeedAnInitialisedProcessOfTheExpectedUser() {
        PlugClient client = PlugClient.initProcess(10, "com.example.plugin", "com.host:plugin0");
        // expectedUserId is 0, so a process set up for user 10 stays uninitialised, and both a
        // client call and markReady throw.
        assertFalse(client.isInitialized());
        try {
            client.startActivity(new Binder(), new Intent(), null);
            fail("a call before initialisation must throw");
        } catch (RuntimeException expected) {
        }
        try {
            client.markReady();
            fail("markReady before initialisation must throw");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void proxyCarriesNullsAndFallsBackToTheDefault() throws Exception {
        PlugClient.initProcess(0, "com.example.plugin", "com.host:plugin0");
        IPlugClient proxy = IPlugClient.Stub.asInterface(remote(PlugClient.getInstance()));
        // A null argument and a null result both survive the Parcel.
        assertNull(proxy.acquireProvider(null));
        IBinder token = new Binder();
        proxy.startActivity(token, new Intent().setComponent(new ComponentName(CRuntime.hostContext, First.class)), null);
        proxy.dispatchNewIntent(token, null, new Intent("again"));
        // A null referrer is accepted and the intent is still stored.
        assertEquals(1, CActivityManager.get().activities.get(token).newIntents.size());

        // A remote that handles no code: each call goes to the default implementation when set.
        IBinder deaf = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                return false;
            }
        };
        ComponentName component = new ComponentName("p", "p.S");
        IServiceProxy.Stub.setDefaultImpl(new IServiceProxy.Stub() {
            @Override
            public ComponentName getComponent() {
                return component;
            }

            @Override
            public IBinder getIntf() {
                return token;
            }
        });
        IServiceProxy serviceProxy = IServiceProxy.Stub.asInterface(deaf);
        assertEquals(component, serviceProxy.getComponent());
        assertSame(token, serviceProxy.getIntf());
        // PlugClient itself serves as the default here, so getServices answers from the local
        // instance, which has no bindings.
        IPlugClient.Stub.setDefaultImpl(PlugClient.getInstance());
        assertTrue(IPlugClient.Stub.asInterface(deaf).getServices().isEmpty());
        IPluginManager.Stub.setDefaultImpl(new Manager());
        assertEquals(3, IPluginManager.Stub.asInterface(deaf).getPackageInfo("p").versionCode);
    }
}
