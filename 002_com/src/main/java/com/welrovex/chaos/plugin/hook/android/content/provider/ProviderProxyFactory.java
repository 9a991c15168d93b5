package com.welrovex.chaos.plugin.hook.android.content.provider;

import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.welrovex.chaos.os.CRuntime;

/**
 * URIs of a plug-in's own providers go through the host's proxy provider, which hands the call on.
 */
public final class ProviderProxyFactory {
    /**
     * Authority of the host's proxy provider, after the host's package name.
     */
    public static final String PROXY_AUTHORITY_SUFFIX = ".chaos.provider.proxy";

    private ProviderProxyFactory() {
    }

    /**
     * content://auth/path?query becomes content://host.chaos.provider.proxy/auth/path?query.
     */
    public static Uri b(ProviderInfo info, Uri uri) {
        String path = uri.getEncodedPath() != null ? uri.getEncodedPath() : "";
        return uri.buildUpon()
                .encodedAuthority(CRuntime.hostContext.getPackageName() + PROXY_AUTHORITY_SUFFIX)
                .encodedPath("/" + info.authority + path)
                .build();
    }
}
