/*
 * Immutable ad settings that Android passes between components as a Parcelable. Instances come
 * from the constructor or from AdInfo.toAdConfig, which leaves trace null; copy then attaches a
 * trace payload. writeToParcel and CREATOR must write and read the same fields in the same order,
 * and the optional trace sits behind a 1/0 presence int. equals, hashCode and toString cover all
 * eight fields and treat trace as nullable.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 广告运行时配置模型
 */
public final class AdConfig implements Parcelable {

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
     * 广告倒计时时长
     */
    public final int countdown;

    /**
     * 广告延迟时间
     */
    public final int delay;

    /**
     * inApp 标志
     */
    public final boolean inApp;

    /**
     * 目标链接
     */
    public final String url;

    /**
     * 广告追踪信息，可为空
     */
    public final AdTracePayload trace;

    /**
     * mode, images and url must be non-null, and Intrinsics throws naming the parameter if one is
     * null; trace may be null.
     */
    public AdConfig(int id, String mode, String images, int countdown, int delay, boolean inApp, String url, AdTracePayload trace) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(images, "images");
        Intrinsics.checkNotNullParameter(url, "url");
        this.id = id;
        this.mode = mode;
        this.images = images;
        this.countdown = countdown;
        this.delay = delay;
        this.inApp = inApp;
        this.url = url;
        this.trace = trace;
    }

    /**
     * 复制 source，并替换追踪信息
     */
    public static AdConfig copy(AdConfig source, AdTracePayload trace) {
        // A null source throws here, when its fields are read.
        Intrinsics.checkNotNullParameter(source.mode, "mode");
        Intrinsics.checkNotNullParameter(source.images, "images");
        Intrinsics.checkNotNullParameter(source.url, "url");
        // Every field except trace is taken from source, and source itself is left unchanged
        // because all fields are final.
        return new AdConfig(source.id, source.mode, source.images, source.countdown, source.delay, source.inApp, source.url, trace);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdConfig)) {
            return false;
        }
        AdConfig other = (AdConfig) obj;
        if (this.id != other.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mode, other.mode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.images, other.images)) {
            return false;
        }
        if (this.countdown != other.countdown) {
            return false;
        }
        if (this.delay != other.delay) {
            return false;
        }
        if (this.inApp != other.inApp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, other.url)) {
            return false;
        }
        return Intrinsics.areEqual(this.trace, other.trace);
    }

    @Override
    public int hashCode() {
        // Fields are hashed in declaration order, multiplying by 31 each step; a null trace adds
        // 0, so equal configs always give equal hashes, as equals requires.
        int hash = Integer.hashCode(this.id) * 31;
        hash = (this.mode.hashCode() + hash) * 31;
        hash = (this.images.hashCode() + hash) * 31;
        hash = (Integer.hashCode(this.countdown) + hash) * 31;
        hash = (Integer.hashCode(this.delay) + hash) * 31;
        hash = (Boolean.hashCode(this.inApp) + hash) * 31;
        hash = (this.url.hashCode() + hash) * 31;
        AdTracePayload trace = this.trace;
        return hash + (trace == null ? 0 : trace.hashCode());
    }

    @Override
    public String toString() {
        return "AdConfig(id=" + id + ", mode=" + mode + ", images=" + images + ", countdown=" + countdown + ", delay=" + delay + ", inApp="
                + inApp + ", url=" + url + ", trace=" + trace + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(id);
        dest.writeString(mode);
        dest.writeString(images);
        dest.writeInt(countdown);
        dest.writeInt(delay);
        // Parcel has no boolean write, so inApp is stored as 1 or 0 and read back as true for any
        // non-zero int.
        dest.writeInt(inApp ? 1 : 0);
        dest.writeString(url);
        // A presence marker comes first: 1 followed by the trace's own fields, or 0 on its own.
        // createFromParcel reads this int before it decides whether to read a payload.
        if (trace != null) {
            dest.writeInt(1);
            trace.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild an AdConfig from a parcel.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel source) {
            // Reads follow the write order exactly: int, string, string, int, int, flag int,
            // string, presence int, then an optional trace. Reordering any one of them shifts
            // every later read.
            int id = source.readInt();
            String adMode = source.readString();
            String imageUrls = source.readString();
            int countdown = source.readInt();
            int delay = source.readInt();
            boolean inApp = source.readInt() != 0;
            String urlViews = source.readString();
            boolean hasTrace = source.readInt() != 0;
            AdTracePayload trace = hasTrace ? AdTracePayload.CREATOR.createFromParcel(source) : null;
            
            // If the parcel held a null for mode, images or url, the constructor's null checks
            // throw here.
            return new AdConfig(id, adMode, imageUrls, countdown, delay, inApp, urlViews, trace);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };
}
