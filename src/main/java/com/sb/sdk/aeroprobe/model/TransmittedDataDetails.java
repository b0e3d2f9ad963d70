/*
 * Parcelable holder of five string values, set one by one through setters and written to and read
 * from a parcel in a fixed order. It has the same shape as ReceivedDataDetails.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TransmittedDataDetails implements Parcelable {
    /**
     * Each value starts as an empty string, so toString prints '' for values never set.
     */
    private String lat = "", jit = "", ploss = "", dis = "", thr = "";

    public TransmittedDataDetails() {
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public void setJit(String jit) {
        this.jit = jit;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setPloss(String ploss) {
        this.ploss = ploss;
    }

    public void setThr(String thr) {
        this.thr = thr;
    }

    @Override
    public String toString() {
        return "ApTransmittedDataDetailsInfoModel{" +
                "lat='" + lat + '\'' +
                ", jit='" + jit + '\'' +
                ", ploss='" + ploss + '\'' +
                ", dis='" + dis + '\'' +
                ", thr='" + thr + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order lat, jit, ploss, dis, thr must match the reads in the Parcel constructor; a
        // mismatch shifts values into other fields.
        dest.writeString(this.lat);
        dest.writeString(this.jit);
        dest.writeString(this.ploss);
        dest.writeString(this.dis);
        dest.writeString(this.thr);
    }

    protected TransmittedDataDetails(Parcel in) {
        this.lat = in.readString();
        this.jit = in.readString();
        this.ploss = in.readString();
        this.dis = in.readString();
        this.thr = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when rebuilding instances from a parcel.
     */
    public static final Parcelable.Creator<TransmittedDataDetails> CREATOR = new Parcelable.Creator<TransmittedDataDetails>() {
        @Override
        public TransmittedDataDetails createFromParcel(Parcel source) {
            return new TransmittedDataDetails(source);
        }

        @Override
        public TransmittedDataDetails[] newArray(int size) {
            return new TransmittedDataDetails[size];
        }
    };
}
