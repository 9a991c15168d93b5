/*
 * Carries ad tracing identifiers (delivery, material, app, attempt and three version strings)
 * between Android components as a Parcelable, and is attached to an AdConfig through
 * AdConfig.copy. writeToParcel and CREATOR use one fixed field order. toAdPayload regroups the
 * fields into an AdTraceContext that holds an AdTraceMeta. deliveryId and appId must be non-null;
 * the other strings may be null, and equals and hashCode allow for that.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import ad.trace.AdTraceContext;
import ad.trace.AdTraceMeta;

/**
 * 广告链路追踪负载载体
 */
public final class AdTracePayload implements Parcelable {
    public final String deliveryId;
    public final int materialId;
    public final String appId;
    /**
     * attemptId and the three version strings may be null; hashCode adds 0 for each null one.
     */
    public final String attemptId;
    public final String hostVersion;
    public final String mainPluginVersion;
    public final String adPluginVersion;

    /**
     * Throws if deliveryId or appId is null; the other four strings accept null.
     */
    public AdTracePayload(String deliveryId, int materialId, String appId, String attemptId, String hostVersion, String mainPluginVersion, String adPluginVersion) {
        Intrinsics.checkNotNullParameter(deliveryId, "deliveryId");
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.deliveryId = deliveryId;
        this.materialId = materialId;
        this.appId = appId;
        this.attemptId = attemptId;
        this.hostVersion = hostVersion;
        this.mainPluginVersion = mainPluginVersion;
        this.adPluginVersion = adPluginVersion;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // The write order is deliveryId, materialId, appId, attemptId, hostVersion,
        // mainPluginVersion, adPluginVersion. AdConfig writes these fields right after its
        // presence marker, so changing the order here also changes what AdConfig's CREATOR must
        // read.
        dest.writeString(this.deliveryId);
        dest.writeInt(this.materialId);
        dest.writeString(this.appId);
        dest.writeString(this.attemptId);
        dest.writeString(this.hostVersion);
        dest.writeString(this.mainPluginVersion);
        dest.writeString(this.adPluginVersion);
    }

    public static final Creator<AdTracePayload> CREATOR = new Creator<AdTracePayload>() {
        @Override
        public AdTracePayload createFromParcel(Parcel source) {
            // Reads mirror the write order. If the parcel holds null for deliveryId or appId, the
            // constructor throws.
            String deliveryId = source.readString();
            int materialId = source.readInt();
            String appId = source.readString();
            String attemptId = source.readString();
            String hostVersion = source.readString();
            String mainPluginVersion = source.readString();
            String adPluginVersion = source.readString();

            return new AdTracePayload(deliveryId, materialId, appId, attemptId, hostVersion, mainPluginVersion, adPluginVersion);
        }

        @Override
        public AdTracePayload[] newArray(int size) {
            return new AdTracePayload[size];
        }
    };

    public final AdTraceContext toAdPayload() {
        // materialId and deliveryId go, in that argument order, into the nested AdTraceMeta;
        // appId, attemptId and the three version strings go to AdTraceContext.
        return new AdTraceContext(new AdTraceMeta(this.materialId, this.deliveryId), this.appId, this.attemptId, this.hostVersion, this.mainPluginVersion, this.adPluginVersion);
    }

    /**
     * All seven fields are compared with null-aware areEqual.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdTracePayload)) {
            return false;
        }
        AdTracePayload adTracePayload = (AdTracePayload) obj;
        if (!Intrinsics.areEqual(this.deliveryId, adTracePayload.deliveryId)) {
            return false;
        }
        if (this.materialId != adTracePayload.materialId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appId, adTracePayload.appId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.attemptId, adTracePayload.attemptId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hostVersion, adTracePayload.hostVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mainPluginVersion, adTracePayload.mainPluginVersion)) {
            return false;
        }
        return Intrinsics.areEqual(this.adPluginVersion, adTracePayload.adPluginVersion);
    }

    public final int hashCode() {
        // deliveryId and appId are hashed directly because the constructor rejects null for them;
        // the four nullable strings are guarded.
        int hash = this.deliveryId.hashCode() * 31;
        hash = (Integer.hashCode(this.materialId) + hash) * 31;
        hash = (this.appId.hashCode() + hash) * 31;
        String attemptId = this.attemptId;
        hash = (hash + (attemptId == null ? 0 : attemptId.hashCode())) * 31;
        String hostVersion = this.hostVersion;
        hash = (hash + (hostVersion == null ? 0 : hostVersion.hashCode())) * 31;
        String mainPluginVersion = this.mainPluginVersion;
        hash = (hash + (mainPluginVersion == null ? 0 : mainPluginVersion.hashCode())) * 31;
        String adPluginVersion = this.adPluginVersion;
        return hash + (adPluginVersion == null ? 0 : adPluginVersion.hashCode());
    }

    public final String toString() {
        return "AdTracePayload(deliveryId=" + this.deliveryId + ", materialId=" + this.materialId + ", appId=" + this.appId
                + ", attemptId=" + this.attemptId + ", hostVersion=" + this.hostVersion + ", mainPluginVersion="
                + this.mainPluginVersion + ", adPluginVersion=" + this.adPluginVersion + ")";
    }
}
