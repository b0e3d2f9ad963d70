/*
 * Groups one call's audio codec and voice-quality label with receive and transmit statistics, each
 * held in a TransmittedDataDetails, and sends the whole group through an Android Parcel. The two
 * nested objects are created in the default constructor and are only reachable through getRx and
 * getTx, so callers fill them in place rather than replacing them.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallStatisticsModel implements Parcelable {
    // Audio codec
    private String codec;
    // Voice Quality
    private String voiceQuality;
    // RX Receive statistics
    private TransmittedDataDetails rx;
    // TX Transmit statistics.
    private TransmittedDataDetails tx;
    public CallStatisticsModel() {
        this.codec = "";
        this.voiceQuality = "";
        this.rx = new TransmittedDataDetails();
        this.tx = new TransmittedDataDetails();
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setVoiceQuality(String voiceQuality) {
        this.voiceQuality = voiceQuality;
    }

    @Override
    public String toString() {
        return "ApCallStatisticsModel{" +
                "codec='" + codec + '\'' +
                ", voiceQuality='" + voiceQuality + '\'' +
                ", rx=" + rx +
                ", tx=" + tx +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codec);
        dest.writeString(this.voiceQuality);
        // rx is written before tx, and the Parcel constructor reads them in that order; since both
        // are the same class, swapping either side would exchange receive and transmit figures
        // without any error.
        dest.writeParcelable(this.rx, flags);
        dest.writeParcelable(this.tx, flags);
    }

    /**
     * Returns the live nested object, not a copy, so changes made through it show up in the next
     * writeToParcel and toString.
     */
    public TransmittedDataDetails getRx() {
        return rx;
    }

    public TransmittedDataDetails getTx() {
        return tx;
    }

    protected CallStatisticsModel(Parcel in) {
        this.codec = in.readString();
        this.voiceQuality = in.readString();
        this.rx = in.readParcelable(TransmittedDataDetails.class.getClassLoader());
        this.tx = in.readParcelable(TransmittedDataDetails.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallStatisticsModel> CREATOR = new Parcelable.Creator<CallStatisticsModel>() {
        @Override
        public CallStatisticsModel createFromParcel(Parcel source) {
            return new CallStatisticsModel(source);
        }

        @Override
        public CallStatisticsModel[] newArray(int size) {
            return new CallStatisticsModel[size];
        }
    };
}
