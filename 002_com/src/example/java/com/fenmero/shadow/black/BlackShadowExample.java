package com.fenmero.shadow.black;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import authority.SlotAuthority;
import process.slots.ProcessSlots;

/**
 * Plays the host: Robolectric starts {@link BlackShadowApp} (which inits BlackShadow), the slot
 * providers stand where the host's manifest puts them, and the host installs an APK made for the
 * run, launches it, lists what runs, stops it and uninstalls it, printing each step.
 * Run: mvn -pl 002_com test -Dtest=BlackShadowExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlackShadowApp.class)
public class BlackShadowExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlackShadow bs = BlackShadow.get();
        for (int slot = 0; slot < ProcessSlots.COUNT; slot++) {
            Robolectric.setupContentProvider(SlotProvider.class, SlotAuthority.authFor(slot));
        }
        System.out.println("process " + BlackShadow.getProcessName() + " host=" + BlackShadow.isHostProcess());
        File apk = TestApks.apk(app.getCacheDir(), "demo.plugin.hello");
        System.out.println("install: " + bs.installPlugin("hello", apk, null));
        System.out.println("installed: " + bs.getInstalledPlugins());
        Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse("hello://start")).setPackage("demo.plugin.hello");
        System.out.println("launch: " + bs.launchPlugin("hello", launcher)
                + ", started " + shadowOf(app).getNextStartedActivity());
        System.out.println("running: " + bs.getRunningPlugins() + ", isRunning=" + bs.isRunning("hello"));
        bs.setTempKV("greeting", "hi");
        System.out.println("temp kv greeting=" + bs.getTempKV("greeting", "?"));
        bs.stopPlugin("hello");
        System.out.println("after stop: running=" + bs.getRunningPlugins() + ", isRunning=" + bs.isRunning("hello"));
        System.out.println("launch of a key never installed: " + bs.launchPlugin("nobody", launcher));
        bs.uninstallPlugin("hello");
        System.out.println("after uninstall: " + bs.getInstalledPlugins());
    }
}
