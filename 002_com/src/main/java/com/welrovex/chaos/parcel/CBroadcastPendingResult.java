/*
 * Carries a receiver's result code, data and extras, the ordered flag and the broadcast token from
 * one process to another as a Parcelable. writeToParcel writes the fields in one fixed order and
 * the Parcel constructor reads them back in that same order, while CREATOR is what the platform
 * calls to rebuild an instance on the receiving side.
 */
package com.welrovex.chaos.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a broadcast delivered to a plug-in's receiver: what the receiver set, and the
 * token of the broadcast it answers.
 */
public class CBroadcastPendingResult implements Parcelable {
    public int resultCode;
    public String resultData;
    public Bundle resultExtras;
    public boolean ordered;
    public IBinder token;

    public CBroadcastPendingResult() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, since changing one side alone would misread
     * every field after the change.
     */
    protected CBroadcastPendingResult(Parcel in) {
        resultCode = in.readInt();
        resultData = in.readString();
        // The bundle is given this class's loader so that values inside it can be unparcelled
        // later.
        resultExtras = in.readBundle(getClass().getClassLoader());
        // The flag travels as an int, so any nonzero value reads as true.
        ordered = in.readInt() != 0;
        token = in.readStrongBinder();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(resultData);
        dest.writeBundle(resultExtras);
        dest.writeInt(ordered ? 1 : 0);
        dest.writeStrongBinder(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CBroadcastPendingResult> CREATOR = new Creator<CBroadcastPendingResult>() {
        @Override
        public CBroadcastPendingResult createFromParcel(Parcel in) {
            return new CBroadcastPendingResult(in);
        }

        @Override
        public CBroadcastPendingResult[] newArray(int size) {
            return new CBroadcastPendingResult[size];
        }
    };
}
