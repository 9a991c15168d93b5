/*
 * A pair of strings, targetUrl and testUrl, read from each entry of AdInfo's urlViews list. Both
 * are required, and the constructor throws unless both presence bits are set. AdInfo.toAdConfig
 * reads only the first entry's targetUrl.
 */
package app.ad.model;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.PluginExceptionsKt;

public final class TestUrl {
    public static final TestUrlCompanion Companion = new TestUrlCompanion();
    public final String targetUrl;
    public final String testUrl;

    public TestUrl(int seen, String targetUrl, String testUrl) {
        // seen must include bits 0 and 1 (value 3). For example, seen 1 means testUrl is missing,
        // so the constructor throws.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, TestUrlSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.targetUrl = targetUrl;
        this.testUrl = testUrl;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TestUrl)) {
            return false;
        }
        TestUrl testUrl = (TestUrl) obj;
        if (!Intrinsics.areEqual(this.targetUrl, testUrl.targetUrl)) {
            return false;
        }
        return Intrinsics.areEqual(this.testUrl, testUrl.testUrl);
    }

    public final int hashCode() {
        // Both strings are hashed directly, which assumes neither is null.
        return this.testUrl.hashCode() + (this.targetUrl.hashCode() * 31);
    }

    public final String toString() {
        return "TestUrl(targetUrl=" + this.targetUrl + ", testUrl=" + this.testUrl + ")";
    }
}
