/*
 * Server-side ad description that AdInfoSerializer decodes and toAdConfig turns into the app's
 * AdConfig. The serializer calls the first constructor with a bitmask of which elements were
 * present; the second constructor builds an instance directly, with no checks. The field order,
 * the element indices 0–7 in AdInfoSerializer and slot 6 of childSerializers all share one
 * numbering.
 */
package app.ad.model;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.PluginExceptionsKt;

/**
 * 广告配置模型
 */
public final class AdInfo {

    /**
     * serializer() on this companion returns AdInfoSerializer.INSTANCE.
     */
    public static final AdInfoCompanion Companion = new AdInfoCompanion();

    /**
     * 各字段的序列化器，仅 testUrl 列表需要延迟创建
     */
    public static final Lazy[] childSerializers = {
            null,
            null,
            null,
            null,
            null,
            null,
            LazyKt.lazy(() -> BuiltinSerializersKt.ListSerializer(TestUrlSerializer.INSTANCE)),
            null
    };

    /**
     * 广告标识
     */
    public final int id;

    /**
     * 广告模式
     */
    public final String mode;

    /**
     * 广告图片资源
     */
    public final String images;

    /**
     * 倒计时时间
     */
    public final int countdown;

    /**
     * 延迟时间
     */
    public final int delay;

    /**
     * inApp 标志，值为 1 时视为 true
     */
    public final int inApp;

    /**
     * 测试链接列表
     */
    public final List testUrl;

    /**
     * 投放 ID，可为空
     */
    public final String deliveryId;

    /**
     * In seen, bit i means element i was read. Bits 0–6 (mask 0x7f = 127) are required. For
     * example, seen 0x7f or 0xff passes, while 0x7b has bit 2 clear (images missing) and throws.
     */
    public AdInfo(int seen, int id, String mode, String images, int countdown, int delay, int inApp, List testUrl, String deliveryId) {
        if (127 != (seen & 0x7f)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 127, AdInfoSerializer.INSTANCE.getDescriptor());
            // Not reached, because the call above throws a MissingFieldException that lists the
            // absent elements.
            throw null;
        }
        this.id = id;
        this.mode = mode;
        this.images = images;
        this.countdown = countdown;
        this.delay = delay;
        this.inApp = inApp;
        this.testUrl = testUrl;
        // deliveryId is optional (bit 7, 0x80). When that bit is clear the field is set to null,
        // whatever value was passed.
        if ((seen & 0x80) == 0) {
            this.deliveryId = null;
        } else {
            this.deliveryId = deliveryId;
        }
    }

    /**
     * Takes values as given with no presence or null checks. hashCode calls mode, images and
     * testUrl directly, so it expects them to be non-null.
     */
    public AdInfo(int id, String mode, String images, int countdown, int delay, int inApp, List testUrl, String deliveryId) {
        this.id = id;
        this.mode = mode;
        this.images = images;
        this.countdown = countdown;
        this.delay = delay;
        this.inApp = inApp;
        this.testUrl = testUrl;
        this.deliveryId = deliveryId;
    }

    /**
     * 转换为应用内使用的 AdConfig
     */
    public final AdConfig toAdConfig() {
        // inApp is an int flag, and only exactly 1 maps to true; 0, 2 or -1 all become false.
        boolean inApp = this.inApp == 1;
        // Only the first entry of testUrl is used. firstOrNull gives null for an empty list, and
        // then url falls back to an empty string.
        TestUrl testUrlEntry = (TestUrl) CollectionsKt.firstOrNull(this.testUrl);
        String url;
        // For example, [TestUrl(targetUrl="a", ...), TestUrl(targetUrl="b", ...)] yields url "a",
        // while [] or a first entry whose targetUrl is null yields "".
        if (testUrlEntry == null || (url = testUrlEntry.targetUrl) == null) {
            url = "";
        }

        // trace is always null here; a trace is attached afterwards with AdConfig.copy.
        return new AdConfig(this.id, this.mode, this.images, this.countdown, this.delay, inApp, url, null);
    }

    /**
     * All eight fields are compared, with inApp compared as the raw int, so 1 and 2 differ even
     * though both map to the same toAdConfig flag.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdInfo)) {
            return false;
        }
        AdInfo adInfo = (AdInfo) obj;
        if (this.id != adInfo.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mode, adInfo.mode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.images, adInfo.images)) {
            return false;
        }
        if (this.countdown != adInfo.countdown) {
            return false;
        }
        if (this.delay != adInfo.delay) {
            return false;
        }
        if (this.inApp != adInfo.inApp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.testUrl, adInfo.testUrl)) {
            return false;
        }
        return Intrinsics.areEqual(this.deliveryId, adInfo.deliveryId);
    }

    public final int hashCode() {
        int hash = Integer.hashCode(this.id) * 31;
        hash = (this.mode.hashCode() + hash) * 31;
        hash = (this.images.hashCode() + hash) * 31;
        hash = (Integer.hashCode(this.countdown) + hash) * 31;
        hash = (Integer.hashCode(this.delay) + hash) * 31;
        hash = (Integer.hashCode(this.inApp) + hash) * 31;
        hash = (this.testUrl.hashCode() + hash) * 31;
        String deliveryId = this.deliveryId;
        // deliveryId is the only field hashed null-aware, because only it defaults to null in the
        // decoding constructor.
        return hash + (deliveryId == null ? 0 : deliveryId.hashCode());
    }

    public final String toString() {
        return "AdInfo(id=" + this.id + ", mode=" + this.mode + ", images=" + this.images + ", countdown=" + this.countdown
                + ", delay=" + this.delay + ", inApp=" + this.inApp + ", testUrl=" + this.testUrl + ", deliveryId="
                + this.deliveryId + ")";
    }
}
