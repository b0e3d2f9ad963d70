/*
 * Collects gateway, DNS and external IP strings with nested Wi-Fi and network-traffic details, and
 * flattens them into an Android Parcel; DeviceInfoModel nests one as its connection. The nested
 * WifiDetails and NetworkDetailsInfo are created up front, so getWifi and getNetwork return a
 * usable object before any setter runs. setNetwork replaces the network object wholesale, while
 * the Wi-Fi object can only be changed through the reference getWifi returns.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfoModel implements Parcelable {

    // Gateway
    private String gateway;
    // DNS address
    private String dns;
    // External ip address
    private String extip;
    // Wifi Details model
    private WifiDetails wifi;
    // Network details model
    private NetworkDetailsInfo net;
    public ConnectionInfoModel() {
        this.gateway = "";
        this.dns = "";
        this.extip = "";
        this.wifi = new WifiDetails();
        this.net = new NetworkDetailsInfo();
    }

    /**
     * Returns the current net reference; after setNetwork, references obtained earlier from this
     * method no longer affect what is written.
     */
    public NetworkDetailsInfo getNetwork() {
        return net;
    }

    public WifiDetails getWifi() {
        return wifi;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    @Override
    public String toString() {
        return "ApConnectionInfoModel{" +
                "gateway='" + gateway + '\'' +
                ", dns='" + dns + '\'' +
                ", extip='" + extip + '\'' +
                ", wifi=" + wifi +
                ", net=" + net +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes gateway, dns, extip, wifi, then net; the Parcel constructor must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gateway);
        dest.writeString(this.dns);
        dest.writeString(this.extip);
        dest.writeParcelable(this.wifi, flags);
        dest.writeParcelable(this.net, flags);
    }

    /**
     * Passing null here makes writeToParcel write a null parcelable and toString print net=null.
     */
    public void setNetwork(final NetworkDetailsInfo net) {
        this.net = net;
    }

    public void setExtip(final String extip) {
        this.extip = extip;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    protected ConnectionInfoModel(Parcel in) {
        this.gateway = in.readString();
        this.dns = in.readString();
        this.extip = in.readString();
        // Each nested read names its own class loader so the class name stored by writeParcelable
        // can be resolved.
        this.wifi = in.readParcelable(WifiDetails.class.getClassLoader());
        this.net = in.readParcelable(NetworkDetailsInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConnectionInfoModel> CREATOR = new Parcelable.Creator<ConnectionInfoModel>() {
        @Override
        public ConnectionInfoModel createFromParcel(Parcel source) {
            return new ConnectionInfoModel(source);
        }

        @Override
        public ConnectionInfoModel[] newArray(int size) {
            return new ConnectionInfoModel[size];
        }
    };
}
