/*
 * Robolectric tests of BlackShadow's operations against the real PluginManager state file: install
 * and uninstall, launching and stopping, rollback of a failed start, caller-key lookup, the
 * temporary key/value store and the host's reconciliation. setUp restarts the singleton on each
 * test's Application and registers a SlotProvider for each of the ten slot authorities, so calls
 * to a slot reach a provider in this process.
 */
package com.fenmero.shadow.black;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import authority.SlotAuthority;
import host.gate.HostGate;
import host.task.HostTask;
import install.result.model.InstallResult;
import plugin.manager.core.PluginManager;
import running.RunningPlugin;
import slot.entry.model.PluginSlotEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = BlackShadowApp.class)
public class BlackShadowTest {
    private Application app;
    private BlackShadow bs;
    private File a;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bs = BlackShadow.get();
        bs.isInit.set(false); // the singleton outlives a test; start it again on this test's Application
        app.onCreate();
        for (int slot = 0; slot < 10; slot++) Robolectric.setupContentProvider(SlotProvider.class, SlotAuthority.authFor(slot));
        a = TestApks.apk(app.getCacheDir(), "demo.plug.a");
    }

    @Test
    public void initSetsContextAndProcessTypeByName() {
        assertSame(app, BlackShadow.getContext());
        assertTrue(BlackShadow.isHostProcess());
        assertTrue(bs.isPluginRootUsable());
        // Each case sets the process name and runs init again; ":server:plugin1" expects Plugin,
        // so the plug-in marker wins over the server one, and ":x" matches neither.
        String[][] cases = {{":plugin3", "Plugin"}, {":server", "Server"}, {":server:plugin1", "Plugin"}, {":x", "OTHER"}};
        for (String[] c : cases) {
            ShadowApplication.setProcessName(app.getPackageName() + c[0]);
            bs.isInit.set(false);
            bs.init(app);
            assertEquals(c[0], c[1], bs.mProcessType.name());
        }
    }

    @Test
    public void installListFindUninstall() throws Exception {
        InstallResult ra = bs.installPlugin("a", a, null);
        InstallResult rb = bs.installPlugin("b", TestApks.apk(app.getCacheDir(), "demo.plug.b"), 5, new String[]{"a"}, null);
        assertTrue(ra.success && rb.success);
        assertEquals("demo.plug.a", ra.packageName);
        // a has no preference and gets the first free slot, 0; b asks for 5, which is free, and
        // depends on a, which is installed.
        assertEquals(0, ra.slot);
        assertEquals(5, rb.slot);
        assertEquals(2, bs.getInstalledPlugins().size());
        String copy = bs.getInstalledPlugin("a").apkPath;
        assertTrue(new File(copy).isFile() && !copy.equals(a.getPath()));
        assertArrayEquals(new String[]{"a"}, bs.getInstalledPlugin("b").dependentPluginKeys);
        // c fails first on its missing dependency and then on a three-byte file that the package
        // manager cannot read.
        assertFalse(bs.installPlugin("c", a, new String[]{"missing"}).success);
        File junk = new File(app.getCacheDir(), "junk.apk");
        java.nio.file.Files.write(junk.toPath(), new byte[]{1, 2, 3});
        assertFalse(bs.installPlugin("c", junk, null).success);
        bs.uninstallPlugin("a");
        assertNull(bs.getInstalledPlugin("a"));
        // Uninstalling must also delete the copied APK, not just drop the state entry.
        assertFalse(new File(copy).exists());
        assertEquals(1, bs.getInstalledPlugins().size());
    }

    @Test
    public void launchCallStopAndRunningList() {
        bs.installPlugin("a", a, null);
        assertFalse(bs.launchPlugin("never", new Intent()));
        Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse("demo://start")).setPackage("demo.plug.a");
        assertTrue(bs.launchPlugin("a", launcher));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("demo://start"), started.getData());
        assertTrue(bs.isRunning("a"));
        RunningPlugin rp = bs.getRunningPlugins().get(0);
        assertEquals("a", rp.pluginKey);
        assertEquals("demo.plug.a", rp.installedPlugin.packageName);
        assertTrue(PluginManager.state().desiredRunning.contains("a"));
        bs.stopPlugin("a");
        // Stopping kills the slot's process, here the test process itself, and clears both the
        // registration and the desiredRunning entry.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(bs.isRunning("a"));
        assertTrue(PluginManager.state().desiredRunning.isEmpty());
        assertTrue(bs.callApplication("a"));
        assertTrue(bs.isRunning("a"));
        bs.stopAllPlugin();
        assertTrue(bs.getRunningPlugins().isEmpty());
        assertTrue(PluginManager.state().desiredRunning.isEmpty());
    }

    @Test
    public void failedStartRollsBackUnlessSlotRunsKey() {
        bs.installPlugin("a", a, null);
        File copy = new File(bs.getInstalledPlugin("a").apkPath);
        // With the copied APK deleted the start fails and nothing runs the key, so Guard.decide
        // drops it from desiredRunning.
        copy.delete();
        assertFalse(bs.launchPlugin("a", null));
        assertFalse(PluginManager.state().desiredRunning.contains("a"));
        bs.installPlugin("a", a, null);
        // Second case: the APK is back and the slot comes up, but no activity matches the launcher
        // intent; the start reports false, yet because the slot now runs a, a stays desired.
        shadowOf(app).checkActivities(true); // the launcher intent now finds no activity
        assertFalse(bs.launchPlugin("a", null));
        assertTrue(bs.isRunning("a"));
        assertTrue(PluginManager.state().desiredRunning.contains("a"));
    }

    @Test
    public void stopSkipsSlotRunningAnotherKey() {
        bs.installPlugin("a", a, null);
        PluginManager.post(s -> {
            // Slot 0 belongs to a but is registered as running b under pid 777; stopping a must
            // leave that process and registration alone while still dropping a from
            // desiredRunning.
            s.slots.put(0, new PluginSlotEntry(777, "b"));
            s.desiredRunning.add("a");
        });
        bs.stopPlugin("a");
        assertFalse(ShadowProcess.wasKilled(777));
        assertEquals("b", PluginManager.state().slots.get(0).pluginKey);
        assertFalse(PluginManager.state().desiredRunning.contains("a"));
    }

    @Test
    public void callingKeyLookupOrder() {
        PluginManager.post(s -> {
            s.slots.put(2, new PluginSlotEntry(4242, "caller"));
            s.slots.put(3, new PluginSlotEntry(Process.myPid(), "byPid"));
            s.slotAssign.put("bySlot", 1);
        });
        // Lookup traced: a registration with the calling pid wins (4242 gives caller); for a slot
        // process, its own slot's assignment comes next (plugin1 gives bySlot); the host uses the
        // slot registered with its own pid (byPid), and once that is cleared there is no key.
        bs.mProcessName = app.getPackageName() + ":plugin1";
        ShadowBinder.setCallingPid(4242);
        assertEquals("caller", bs.getPluginKeyByCallingPid());
        ShadowBinder.setCallingPid(Process.myPid());
        assertEquals("bySlot", bs.getPluginKeyByCallingPid());
        bs.mProcessName = app.getPackageName();
        assertEquals("byPid", bs.getPluginKeyByCallingPid());
        PluginManager.clearSlot(3);
        assertNull(bs.getPluginKeyByCallingPid());
    }

    @Test
    public void tempKvFallbackAndSharedState() {
        bs.setTempKV("k", "v");
        bs.setTempKV("n", null);
        // Running init again resets loadedAt, so the values must come back from the file; a null
        // value and a null key both fall back.
        PluginManager.init(app); // another process reads the same state file
        assertEquals("v", bs.getTempKV("k", "fb"));
        assertEquals("fb", bs.getTempKV("n", "fb"));
        assertEquals("fb", bs.getTempKV("missing", "fb"));
        assertEquals("fb", bs.getTempKV(null, "fb"));
    }

    @Test
    public void hostPreparationReconcilesInHostOnly() {
        bs.installPlugin("a", a, null);
        PluginManager.post(s -> {
            s.desiredRunning.add("gone");
            s.slots.put(4, new PluginSlotEntry(9, "a"));
        });
        new File(bs.getInstalledPlugin("a").apkPath).delete();
        // With isHostProcess false the gate skips the task and the plug-in survives; a fresh gate
        // given true runs it.
        new HostGate().run(false, new HostTask(1));
        assertNotNull(bs.getInstalledPlugin("a"));
        new HostGate().run(true, new HostTask(1));
        PluginManager.State s = PluginManager.state();
        // The missing APK removes a and its assignment; gone leaves desiredRunning because it
        // holds no slot; slot 4's entry goes because a no longer has a slot; version is raised to
        // 1.
        assertTrue(s.plugins.isEmpty() && s.slotAssign.isEmpty() && s.desiredRunning.isEmpty() && s.slots.isEmpty());
        assertEquals(1, s.version);
    }
}
