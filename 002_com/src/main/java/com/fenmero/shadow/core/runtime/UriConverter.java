package com.fenmero.shadow.core.runtime;

import android.net.Uri;

/** Turns link text and Uri builders into Uris for the ad screens. */
public final class UriConverter {
    private UriConverter() {
    }

    public static Uri parse(String uri) {
        return Uri.parse(uri);
    }

    public static Uri build(Uri.Builder builder) {
        return builder.build();
    }
}
