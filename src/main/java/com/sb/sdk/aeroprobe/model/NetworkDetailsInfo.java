/*
 * Pairs upload statistics in a TransmittedDataDetails with download statistics in a
 * ReceivedDataDetails and sends both through an Android Parcel; ConnectionInfoModel nests one as
 * its network details. Both halves are created in the default constructor and reached only through
 * getUp and getDown, which return the live objects for callers to fill.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkDetailsInfo implements Parcelable {
    private TransmittedDataDetails up;
    private ReceivedDataDetails down;
    public NetworkDetailsInfo() {
        this.up = new TransmittedDataDetails();
        this.down = new ReceivedDataDetails();
    }

    public ReceivedDataDetails getDown() {
        return down;
    }

    public TransmittedDataDetails getUp() {
        return up;
    }

    @Override
    public String toString() {
        return "ApNetworkDetailsInfoModel{" +
                "up=" + up +
                ", down=" + down +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // up goes first, and the Parcel constructor reads up then down with matching class
        // loaders, since the two halves are different classes.
        dest.writeParcelable(this.up, flags);
        dest.writeParcelable(this.down, flags);
    }

    protected NetworkDetailsInfo(Parcel in) {
        this.up = in.readParcelable(TransmittedDataDetails.class.getClassLoader());
        this.down = in.readParcelable(ReceivedDataDetails.class.getClassLoader());
    }

    public static final Parcelable.Creator<NetworkDetailsInfo> CREATOR = new Parcelable.Creator<NetworkDetailsInfo>() {
        @Override
        public NetworkDetailsInfo createFromParcel(Parcel source) {
            return new NetworkDetailsInfo(source);
        }

        @Override
        public NetworkDetailsInfo[] newArray(int size) {
            return new NetworkDetailsInfo[size];
        }
    };
}
