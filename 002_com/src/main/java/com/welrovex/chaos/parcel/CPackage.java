/*
 * Carries an installed plug-in's package name, version name, version code and APK path from one
 * process to another as a Parcelable. writeToParcel and the Parcel constructor both use the order
 * string, string, long, string, and CREATOR rebuilds an instance on the receiving side.
 */
package com.welrovex.chaos.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An installed plug-in package as the plug-in manager reports it.
 */
public class CPackage implements Parcelable {
    public String packageName;
    public String versionName;
    public long versionCode;
    public String apkPath;

    public CPackage() {
    }

    protected CPackage(Parcel in) {
        packageName = in.readString();
        versionName = in.readString();
        // The version code is a long on both sides, and reading it as an int would shift apkPath.
        versionCode = in.readLong();
        apkPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeLong(versionCode);
        dest.writeString(apkPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CPackage> CREATOR = new Creator<CPackage>() {
        @Override
        public CPackage createFromParcel(Parcel in) {
            return new CPackage(in);
        }

        @Override
        public CPackage[] newArray(int size) {
            return new CPackage[size];
        }
    };
}
