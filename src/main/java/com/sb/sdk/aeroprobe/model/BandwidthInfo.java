/*
 * Holds an upload and a download figure as strings and moves them across Android process
 * boundaries through Parcelable; DeviceInfoModel embeds one and exposes it through getBandwidth.
 * Both values start as empty strings, so toString does not print null for a freshly built
 * instance.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BandwidthInfo implements Parcelable {
    private static final String unit = "MB";
    private String up;
    private String down;
    public BandwidthInfo() {
        this.up = "";
        this.down = "";
    }
    public void setDown(final String down) {
        this.down = down;
    }
    public void setUp(final String up) {
        this.up = up;
    }
    @Override
    public String toString() {
        return "ApBandwidthDetailsInfoModel{" +
                "up='" + up + '\'' +
                ", down='" + down + '\'' +
                '}';
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order up then down is the wire format; the Parcel constructor reads the same two
        // strings in the same order.
        dest.writeString(this.up);
        dest.writeString(this.down);
    }
    protected BandwidthInfo(Parcel in) {
        this.up = in.readString();
        this.down = in.readString();
    }
    public static final Parcelable.Creator<BandwidthInfo> CREATOR = new Parcelable.Creator<BandwidthInfo>() {
        @Override
        public BandwidthInfo createFromParcel(Parcel source) {
            return new BandwidthInfo(source);
        }

        @Override
        public BandwidthInfo[] newArray(int size) {
            return new BandwidthInfo[size];
        }
    };
}
