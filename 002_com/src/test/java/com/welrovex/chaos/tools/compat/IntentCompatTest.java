/*
 * Robolectric tests of how IntentCompat rewrites intents and URIs that leave a plug-in. setUp
 * names the plug-in package and registers one path rule through CNative.redirectPath. The tests
 * then check which file URIs, stream extras, settings extras and content authorities change and
 * which stay as they are. The last test checks how restoreStubExtras merges the extras of a
 * wrapped intent.
 */
package com.welrovex.chaos.tools.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welrovex.chaos.os.CRuntime;
import com.welrovex.chaos.os.CStub;
import com.welrovex.chaos.plugin.hook.jni.CNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IntentCompatTest {
    @Before
    public void setUp() {
        CRuntime.hostContext = RuntimeEnvironment.getApplication();
        CRuntime.packageName = "com.example.plugin";
        // A path under the first argument maps to the same relative place under the second:
        // /sdcard/Pictures/a.png becomes /data/plugin/0/Pictures/a.png.
        CNative.redirectPath("/sdcard/Pictures", "/data/plugin/0/Pictures");
    }

    @Test
    public void rewritesIntentsThatCrossToTheSystem() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Pictures/a.png"));
        // The clip data URI is rewritten along with the data URI.
        view.setClipData(ClipData.newRawUri("", Uri.parse("file:///sdcard/Pictures/b.png")));
        IntentCompat.redirectIntentUris(view);
        assertEquals("/data/plugin/0/Pictures/a.png", view.getData().getPath());
        assertEquals("/data/plugin/0/Pictures/b.png", view.getClipData().getItemAt(0).getUri().getPath());

        // An upper-case MIME type still leads to the rewrite, which also sets a marker extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("IMAGE/PNG")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Pictures/c.png"));
        IntentCompat.redirectSendStream(send);
        assertEquals("/data/plugin/0/Pictures/c.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(send.getBooleanExtra(CStub.EXTRA_STREAM_REDIRECTED, false));

        Intent settings = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("app_package", "com.host");
        // The host package in app_package is replaced with the plug-in's, and no
        // android.provider.extra.APP_PACKAGE extra is added.
        IntentCompat.fixNotificationSettingsExtras(settings);
        assertEquals("com.example.plugin", settings.getStringExtra("app_package"));
        assertFalse(settings.hasExtra("android.provider.extra.APP_PACKAGE"));
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // An app details intent with no data gets "package:" followed by the plug-in package.
        IntentCompat.fixAppDetailsData(details);
        assertEquals("package:com.example.plugin", details.getDataString());

        Intent browse = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).addCategory(Intent.CATEGORY_DEFAULT);
        IntentCompat.stripDefaultCategory(browse);
        assertFalse(browse.hasCategory(Intent.CATEGORY_DEFAULT));

        Intent a = new Intent("x").setPackage("p").putExtra("k", 1);
        // Extras are not compared: intents that differ only in the value of k count as equal.
        assertTrue(IntentCompat.intentsEqual(a, new Intent("x").setPackage("p").putExtra("k", 2)));

        Intent none = new Intent(Intent.ACTION_VIEW);
        // With no data and no stream extra, nothing is added.
        IntentCompat.redirectIntentUris(none);
        assertNull(none.getData());
    }

    @Test
    public void urisOnlyChangeWhereARuleOrAPluginProviderApplies() {
        Uri other = Uri.parse("content://unknown.authority/x");
        // An authority that no registered provider declares, with no matching rule, gives back the
        // very same Uri object.
        assertSame(other, IntentCompat.redirectUri(other));
        Uri outside = Uri.parse("file:///data/local/tmp/a.txt");
        // A file path outside every rule gives back an equal Uri; the same object is not required.
        assertEquals(outside, IntentCompat.redirectUri(outside));

        ProviderInfo info = new ProviderInfo();
        info.authority = "com.example.plugin.files";
        info.name = "com.example.plugin.Files";
        info.packageName = "com.example.plugin";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Uri proxied = IntentCompat.redirectUri(Uri.parse("content://com.example.plugin.files/a/b?q=1"));
        assertEquals("/com.example.plugin.files/a/b", proxied.getPath());
        assertEquals("q=1", proxied.getQuery());
        assertTrue(proxied.getAuthority().startsWith(RuntimeEnvironment.getApplication().getPackageName()));

        // A stream list is rewritten only when every entry is a Uri.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("file:///sdcard/Pictures/d.png"));
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        IntentCompat.redirectIntentUris(many);
        assertEquals("/data/plugin/0/Pictures/d.png", ((Uri) many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());
        ArrayList<android.os.Parcelable> mixed = new ArrayList<>();
        mixed.add(Uri.parse("file:///sdcard/Pictures/e.png"));
        mixed.add(new Bundle());
        Intent mixedIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, mixed);
        // One Bundle in the list leaves the whole list unchanged, even the Uri that the rule would
        // match.
        IntentCompat.redirectIntentUris(mixedIntent);
        assertEquals("/sdcard/Pictures/e.png", ((Uri) mixedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());

        // A FileProvider output gets the prefix grant.
        ProviderInfo files = new ProviderInfo();
        files.authority = "com.host.fileprovider";
        files.name = "androidx.core.content.FileProvider";
        files.packageName = RuntimeEnvironment.getApplication().getPackageName();
        files.metaData = new Bundle();
        // This FileProvider is registered under the host package with paths metadata; an output
        // Uri on its authority makes redirectIntentUris add the prefix grant flag.
        files.metaData.putInt("android.support.FILE_PROVIDER_PATHS", 1);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(files);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://com.host.fileprovider/x.jpg"));
        IntentCompat.redirectIntentUris(capture);
        assertTrue((capture.getFlags() & Intent.FLAG_GRANT_PREFIX_URI_PERMISSION) != 0);
    }

    @Test
    public void restoreStubExtrasLetsTheBaseWinOverTheFillIn() {
        Bundle fillIn = new Bundle();
        fillIn.putString("k", "fill");
        fillIn.putString("only", "fill");
        Bundle base = new Bundle();
        base.putString("k", "base");
        // Both nested bundles are merged into the restored intent: base supplies k, the fill-in
        // adds keys only it has, and the "stub.base" wrapper itself is removed.
        Intent wrapped = new Intent().putExtra("stub.pending.fillIn", fillIn).putExtra("stub.base", base);
        Intent restored = IntentCompat.restoreStubExtras(wrapped, getClass().getClassLoader());
        assertEquals("base", restored.getStringExtra("k"));
        assertEquals("fill", restored.getStringExtra("only"));
        assertFalse(restored.hasExtra("stub.base"));
    }
}
