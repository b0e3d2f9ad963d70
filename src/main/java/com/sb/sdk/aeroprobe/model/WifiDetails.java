/*
 * Parcelable holder of four string values, stat, ssid, ip and subnet, filled through setters and
 * parcelled in a fixed order.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiDetails implements Parcelable {

    /**
     * All four start as empty strings, so toString prints '' rather than null for a value never
     * set. A setter given null still stores null.
     */
    private String stat = "", ssid = "", ip = "", subnet = "";

    public WifiDetails() {
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    @Override
    public String toString() {
        return "ApWifiDetailsInfoModel{" +
                "stat='" + stat + '\'' +
                ", ssid='" + ssid + '\'' +
                ", ip='" + ip + '\'' +
                ", subnet='" + subnet + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order stat, ssid, ip, subnet must match the reads in the Parcel constructor.
        dest.writeString(this.stat);
        dest.writeString(this.ssid);
        dest.writeString(this.ip);
        dest.writeString(this.subnet);
    }

    protected WifiDetails(Parcel in) {
        this.stat = in.readString();
        this.ssid = in.readString();
        this.ip = in.readString();
        this.subnet = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<WifiDetails> CREATOR = new Parcelable.Creator<WifiDetails>() {
        @Override
        public WifiDetails createFromParcel(Parcel source) {
            return new WifiDetails(source);
        }

        @Override
        public WifiDetails[] newArray(int size) {
            return new WifiDetails[size];
        }
    };
}
