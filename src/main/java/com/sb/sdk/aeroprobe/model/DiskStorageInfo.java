/*
 * Holds used and free disk figures as strings and sends them through an Android Parcel.
 * DeviceInfoModel creates one and exposes it through getDisk, so callers fill it with setUsed and
 * setFree.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiskStorageInfo implements Parcelable {
    private static final String unit = "GiB";
    private String used;
    private String free;
    public DiskStorageInfo() {
        this.used = "";
        this.free = "";
    }
    public void setFree(final String free) {
        this.free = free;
    }
    public void setUsed(final String used) {
        this.used = used;
    }
    @Override
    public String toString() {
        return "ApDiskStorageDetailsInfoModel{" +
                "used='" + used + '\'' +
                ", free='" + free + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // used is written before free and the Parcel constructor reads them in that order; both
        // are strings, so a swap on one side would go unnoticed at runtime.
        dest.writeString(this.used);
        dest.writeString(this.free);
    }
    protected DiskStorageInfo(Parcel in) {
        this.used = in.readString();
        this.free = in.readString();
    }
    public static final Parcelable.Creator<DiskStorageInfo> CREATOR = new Parcelable.Creator<DiskStorageInfo>() {
        @Override
        public DiskStorageInfo createFromParcel(Parcel source) {
            return new DiskStorageInfo(source);
        }

        @Override
        public DiskStorageInfo[] newArray(int size) {
            return new DiskStorageInfo[size];
        }
    };
}
