/*
 * Rewrites and inspects Intents so that file paths, content URIs, extras and package identity fit
 * the runtime described by CRuntime. File URIs are mapped through CNative.getRedirectedPath, and
 * content URIs whose provider package passes the CPackageManager check are rebuilt by
 * ProviderProxyFactory. redirectUri feeds redirectIntentUris, which walks the data URI, the
 * ClipData, EXTRA_STREAM and EXTRA_OUTPUT in turn, while toRedirectedFilePath serves the
 * image-capture and send paths, which handle only file URIs. Other helpers patch settings intents
 * to name CRuntime.packageName, unwrap stub extras, look up component info through the host
 * PackageManager, format components for logs and compare intents field by field.
 */
package com.welrovex.chaos.tools.compat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welrovex.chaos.os.CRuntime;
import com.welrovex.chaos.os.CStub;
import com.welrovex.chaos.plugin.hook.android.content.provider.ProviderProxyFactory;
import com.welrovex.chaos.plugin.hook.jni.CNative;
import com.welrovex.chaos.plugin.ipc.CPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class IntentCompat {

    /**
     * MIME prefixes that redirectSendStream matches against the lowercased intent type; for
     * example "video/mp4" matches "video/". The list is public and mutable, so entries added
     * elsewhere widen that match.
     */
    public static final List<String> mediaMimePrefixes = new ArrayList<>();

    static {
        mediaMimePrefixes.add("image/");
        mediaMimePrefixes.add("video/");
        mediaMimePrefixes.add("audio/");
    }

    /**
     * ORs the new bits into the existing ones, because setFlags replaces them all; for example
     * existing 0x1 plus 0x10000000 gives 0x10000001.
     */
    public static void addFlags(Intent intent, int flags) {
        intent.setFlags(intent.getFlags() | flags);
    }

    /**
     * For an activity alias, targetActivity names the real activity, which is looked up with flags
     * 0 in the context's PackageManager. The intent's component is rewritten only when it was
     * already explicit, so implicit intents stay implicit. If the lookup fails, the original info
     * is returned unchanged.
     */
    public static ActivityInfo resolveTargetActivity(Context context, Intent intent, ActivityInfo info) {
        if (info.targetActivity != null) {
            try {
                ComponentName componentName = new ComponentName(info.packageName, info.targetActivity);
                info = context.getPackageManager().getActivityInfo(componentName, 0);
                if (intent.getComponent() != null) {
                    intent.setComponent(componentName);
                }
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return info;
    }

    /**
     * Acts only on ACTION_IMAGE_CAPTURE. A file URI in EXTRA_OUTPUT is replaced by a file URI for
     * the redirected path, and file URIs inside the ClipData are redirected separately, so both
     * places carry the new file.
     */
    public static void redirectImageCaptureUris(Intent intent) {
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri path = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            String redirectPath = toRedirectedFilePath(path);
            if (redirectPath != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(redirectPath)));
            }
            ClipData clipData = intent.getClipData();
            // The item count check keeps items[0] valid below; only clips described as
            // text/uri-list are rebuilt.
            if (clipData != null
                    && clipData.getItemCount() > 0
                    && clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                ClipData.Item[] items = new ClipData.Item[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); ++i) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String redirectPath2 = toRedirectedFilePath(item.getUri());
                    if (redirectPath2 != null) {
                        items[i] =
                                new ClipData.Item(
                                        item.getText(),
                                        item.getHtmlText(),
                                        item.getIntent(),
                                        Uri.fromFile(new File(redirectPath2)));
                    } else {
                        items[i] = item;
                    }
                }
                // ClipData needs its first item in the constructor; the rest are added in order,
                // so each item keeps its index.
                ClipData newClipData = new ClipData(clipData.getDescription(), items[0]);
                for (int i = 1; i < clipData.getItemCount(); ++i) {
                    newClipData.addItem(items[i]);
                }
                intent.setClipData(newClipData);
            }
        }
    }

    /**
     * Matches only ACTION_SEND with a type whose lowercased form starts with a media prefix; for
     * example "Image/JPEG" becomes "image/jpeg" and matches "image/". A non-file stream yields a
     * null path and is left as is. When a path is rewritten, CStub.EXTRA_STREAM_REDIRECTED is set
     * to true on the intent.
     */
    public static void redirectSendStream(Intent intent) {
        boolean matched =
                intent != null
                        && TextUtils.equals(intent.getAction(), Intent.ACTION_SEND)
                        && intent.getType() != null
                        && mediaMimePrefixes.stream()
                        .anyMatch(intent.getType().toLowerCase()::startsWith);
        if (matched) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                String redirectPath = toRedirectedFilePath((Uri) stream);
                if (redirectPath != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(redirectPath)));
                    intent.putExtra(CStub.EXTRA_STREAM_REDIRECTED, true);
                }
            }
        }
    }

    public static void redirectIntentUris(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            // setDataAndType is used because setData clears the type; passing the old type keeps
            // it.
            intent.setDataAndType(redirectUri(data), intent.getType());
        }
        if (intent.getClipData() != null) {
            ClipData cd = null;
            ClipData clipData = intent.getClipData();
            if (clipData.getItemCount() >= 0) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    if (uri != null) {
                        // When BuildCompat.y() holds and the item points at a FileProvider, prefix
                        // URI grants are added before the URI is redirected.
                        if (BuildCompat.y() && isFileProviderUri(uri)) {
                            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                        }
                        Uri newUri = redirectUri(uri);
                        // resolveUri returns the same instance when it changes nothing, so a
                        // reference comparison detects a rewrite.
                        if (newUri != uri) {
                            item =
                                    new ClipData.Item(
                                            item.getText(), item.getHtmlText(), item.getIntent(), newUri);
                            // The new ClipData is created lazily from the first item that has a
                            // URI, and later items are appended in order; items whose URI is null
                            // are not copied.
                            if (cd == null) {
                                cd = new ClipData(clipData.getDescription(), item);
                            } else {
                                cd.addItem(item);
                            }
                        } else {
                            if (cd == null) {
                                cd = new ClipData(clipData.getDescription(), item);
                            } else {
                                cd.addItem(item);
                            }
                        }
                    }
                }
                // The intent's clip is replaced only if at least one item was collected.
                if (cd != null && cd.getItemCount() > 0) {
                    intent.setClipData(cd);
                }
            }
        }
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Object extra = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (extra instanceof Uri) {
                Uri uri = (Uri) extra;
                Uri newUri = redirectUri(uri);
                if (newUri != uri) {
                    intent.putExtra(Intent.EXTRA_STREAM, newUri);
                }
            } else if (extra instanceof ArrayList) {
                ArrayList<?> list = (ArrayList<?>) extra;
                boolean isUriList = false;
                ArrayList<Uri> newList = new ArrayList<>();
                for (Object o : list) {
                    if (o instanceof Uri) {
                        newList.add(redirectUri((Uri) o));
                        isUriList = true;
                    } else {
                        isUriList = false;
                        break;
                    }
                }
                if (isUriList) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, newList);
                }
            }
        }
        // EXTRA_OUTPUT follows the same rules as EXTRA_STREAM, including the FileProvider grant
        // for a single Uri.
        if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
            Object extra = intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
            if (extra instanceof Uri) {
                Uri uri = (Uri) extra;
                if (BuildCompat.y() && isFileProviderUri(uri)) {
                    intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                }
                Uri newUri = redirectUri(uri);
                if (newUri != uri) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
                }
            } else if (extra instanceof ArrayList) {
                ArrayList<?> list = (ArrayList<?>) extra;
                boolean isUriList = false;
                ArrayList<Uri> newList = new ArrayList<>();
                for (Object o : list) {
                    if (o instanceof Uri) {
                        newList.add(redirectUri((Uri) o));
                        isUriList = true;
                    } else {
                        isUriList = false;
                        break;
                    }
                }
                if (isUriList) {
                    intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, newList);
                }
            }
        }
    }

    /**
     * DEFAULT is removed only from implicit intents that carry both BROWSABLE and DEFAULT;
     * getCategories returns the intent's own set, so removing from it changes the intent.
     */
    public static void stripDefaultCategory(Intent intent) {
        if (intent.getComponent() == null
                && intent.getCategories() != null
                && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)
                && intent.getCategories().contains(Intent.CATEGORY_DEFAULT)) {
            intent.getCategories().remove(Intent.CATEGORY_DEFAULT);
        }
    }

    /**
     * The class loader is set first so that nested bundles can unparcel app classes. When both
     * "stub.pending.fillIn" and "stub.base" exist, base keys are copied over fill-in keys, so base
     * wins on duplicates: fill-in {a=1, b=2} with base {b=3} gives {a=1, b=3}. If neither exists,
     * the extras are left alone. Any exception is printed and the intent is returned as it stands.
     */
    public static Intent restoreStubExtras(Intent intent, ClassLoader classLoader) {
        intent.setExtrasClassLoader(classLoader);
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Bundle fillin = extras.getBundle("stub.pending.fillIn");
                Bundle raw = extras.getBundle("stub.base");
                if (fillin != null || raw != null) {
                    if (fillin != null) {
                        fillin.setClassLoader(classLoader);
                    }
                    if (raw != null) {
                        raw.setClassLoader(classLoader);
                    }
                    if (fillin != null && raw != null) {
                        fillin.putAll(raw);
                    }
                    intent.replaceExtras(fillin != null ? fillin : raw);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Acts only on APP_NOTIFICATION_SETTINGS. Each extra is overwritten only if already present,
     * so no key is added. The package comes from CRuntime.packageName and the uid from
     * Process.myUid.
     */
    public static void fixNotificationSettingsExtras(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (!"android.settings.APP_NOTIFICATION_SETTINGS".equals(action)) return;

        String pkg = CRuntime.packageName;

        if (intent.hasExtra("android.provider.extra.APP_PACKAGE")) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
        }
        if (intent.hasExtra("app_package")) {
            intent.putExtra("app_package", pkg);
        }
        if (intent.hasExtra("app_uid")) {
            intent.putExtra("app_uid", android.os.Process.myUid());
        }
        if (intent.hasExtra("android.provider.extra.CHANNEL_ID")) {
            intent.putExtra("android.provider.extra.CHANNEL_ID", android.os.Process.myUid() + "");
        }
    }

    /**
     * Acts only on the app-details and unknown-sources settings actions, replacing any data the
     * intent already had.
     */
    public static void fixAppDetailsData(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(action)
                && !"android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(action)) return;
        // The data becomes a "package:" URI naming CRuntime.packageName. For example, a package "a.b" gives
        // "package:a.b".
        intent.setData(Uri.fromParts("package", CRuntime.packageName, null));
    }

    public static void fixQQBrowserPath(String targetPkg, Intent intent) {
        if (targetPkg == null || intent == null) {
            return;
        }
        if (TextUtils.equals(targetPkg, "com.tencent.mtt")
                && TextUtils.equals("com.tencent.QQBrowser.action.sdk.document", intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && TextUtils.equals("file", data.getScheme())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("key_reader_sdk_path")) {
                    String path = data.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        bundle = intent.getExtras();
                        bundle.putString("key_reader_sdk_path", path);
                        intent.putExtras(bundle);
                    }
                }
            }
        }
    }

    /**
     * Public entry point for URI rewriting; callers compare the result by reference to see whether
     * anything changed.
     */
    public static Uri redirectUri(Uri uri) {
        return resolveUri(uri);
    }

    /**
     * A file URI always gets a new Uri instance, even if the redirected path equals the old one,
     * so callers treat it as rewritten.
     */
    private static Uri resolveUri(Uri uri) {
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "file")) {
            String path = uri.getPath();
            String newPath = CNative.getRedirectedPath(path);
            return Uri.fromFile(new File(newPath));
        }
        String auth = uri.getAuthority();
        // URIs without an authority cannot name a provider and are returned as they are.
        if (auth == null) {
            return uri;
        }
        // The provider is looked up by authority in the host PackageManager with flags 0, and the
        // URI is handed to ProviderProxyFactory only when its package passes
        // CPackageManager.o().A.
        ProviderInfo info = CRuntime.hostContext.getPackageManager().resolveContentProvider(auth, 0);
        if (info != null) {
            if (CPackageManager.o().A(info.packageName)) {
                return ProviderProxyFactory.b(info, uri);
            }
        }
        return uri;
    }

    /**
     * Builds a log line such as "Activity pkg/name intent=...".
     */
    public static String activityToString(ActivityInfo info, Intent intent) {
        return "Activity " + info.packageName + "/" + info.name + " intent=" + intent.toString();
    }

    /**
     * Returns null when BuildCompat.A() is false, when the component is null or when the lookup
     * fails. MATCH_DISABLED_COMPONENTS lets disabled activities be found as well.
     */
    public static ActivityInfo getActivityInfo2(ComponentName componentName) {
        if (!BuildCompat.A() || componentName == null) {
            return null;
        }
        PackageManager pm = CRuntime.hostContext.getPackageManager();
        try {
            return pm.getActivityInfo(componentName, PackageManager.ComponentInfoFlags.of(PackageManager.MATCH_DISABLED_COMPONENTS));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Collects the filter's actions in iteration order; two actions a and b give "[a, b]", and a
     * null or empty filter gives "[]".
     */
    public static String actionsToString(IntentFilter intentFilter) {
        List<String> list = new ArrayList<>();
        if (intentFilter != null) {
            Iterator<String> actionIterator = intentFilter.actionsIterator();
            while (actionIterator.hasNext()) {
                list.add(actionIterator.next());
            }
        }
        return Arrays.toString(list.toArray());
    }

    public static String providerToString(ProviderInfo info) {
        return "ContentProvider " + info.packageName + "/" + info.name + " authority=" + info.authority;
    }

    public static String receiverToString(ComponentName componentName, Intent intent) {
        return "Receiver " + componentName.getPackageName() + "/" + componentName.getClassName() + " intent=" + intent.toString();
    }

    /**
     * Receivers are described by ActivityInfo, so that type is returned. The null cases and the
     * disabled-component flag match getActivityInfo2.
     */
    public static ActivityInfo getReceiverInfo2(ComponentName componentName) {
        if (!BuildCompat.A() || componentName == null) {
            return null;
        }
        PackageManager pm = CRuntime.hostContext.getPackageManager();
        try {
            return pm.getReceiverInfo(componentName, PackageManager.ComponentInfoFlags.of(PackageManager.MATCH_DISABLED_COMPONENTS));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static String serviceToString(ServiceInfo info, Intent intent) {
        return "Service " + info.packageName + "/" + info.name + " intent=" + intent.toString();
    }

    /**
     * Same lookup rules as getActivityInfo2, applied to services.
     */
    public static ServiceInfo getServiceInfo2(ComponentName componentName) {
        if (!BuildCompat.A() || componentName == null) {
            return null;
        }
        PackageManager pm = CRuntime.hostContext.getPackageManager();
        try {
            return pm.getServiceInfo(componentName, PackageManager.ComponentInfoFlags.of(PackageManager.MATCH_DISABLED_COMPONENTS));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * Equality that accepts nulls: two nulls are equal, and a null never equals a non-null.
     */
    private static boolean objectsEqual(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * GET_META_DATA is required so metaData is filled. A provider counts as a FileProvider when
     * its meta-data has the FILE_PROVIDER_PATHS key. An authority that resolves to no provider
     * gives false.
     */
    public static boolean isFileProviderUri(Uri uri) {
        if (uri != null) {
            PackageManager pm = CRuntime.hostContext.getPackageManager();
            ProviderInfo info = pm.resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA);
            if (info != null) {
                return info.metaData != null && info.metaData.containsKey("android.support.FILE_PROVIDER_PATHS");
            }
        }
        return false;
    }

    /**
     * Only ACTION_VIEW with a data scheme of exactly "http" or "https" matches; the comparison is
     * case-sensitive, so "HTTP" gives false.
     */
    public static boolean isHttpViewIntent(Intent intent) {
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            if (intent.getData() == null) return false;
            String scheme = intent.getData().getScheme();
            if (TextUtils.isEmpty(scheme)) return false;
            return scheme.equals("http") || scheme.equals("https");
        }
        return false;
    }

    /**
     * Unlike objectsEqual, null on either side gives false, even when both are null.
     */
    public static boolean componentsEqual(ComponentName a, ComponentName b) {
        return a != null && b != null && objectsEqual(a, b);
    }

    /**
     * Compares action, data, type, effective package, component and categories; extras and flags
     * are ignored. The effective package falls back to the component's package, so setPackage("p")
     * and a component in p agree on package yet still differ when only one has a component.
     */
    public static boolean intentsEqual(Intent a, Intent b) {
        if (a == null || b == null) return false;
        if (!objectsEqual(a.getAction(), b.getAction())) return false;
        if (!objectsEqual(a.getData(), b.getData())) return false;
        if (!objectsEqual(a.getType(), b.getType())) return false;

        String aPkg = a.getPackage();
        if (aPkg == null && a.getComponent() != null) {
            aPkg = a.getComponent().getPackageName();
        }
        String bPkg = b.getPackage();
        if (bPkg == null && b.getComponent() != null) {
            bPkg = b.getComponent().getPackageName();
        }
        if (!objectsEqual(aPkg, bPkg)) return false;

        if (!objectsEqual(a.getComponent(), b.getComponent())) return false;
        return objectsEqual(a.getCategories(), b.getCategories());
    }

    /**
     * Returns null for a null URI, a non-file scheme or a missing path, and callers leave those
     * URIs unchanged.
     */
    private static String toRedirectedFilePath(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            final String origPath = uri.getPath();
            if (origPath != null) {
                return CNative.getRedirectedPath(origPath);
            }
        }
        return null;
    }

}
