/*
 * Instances cross component boundaries as a Parcel. CREATOR rebuilds one through the protected
 * Parcel constructor, which reads back what writeToParcel wrote, and toString prints every field
 * for logging.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable profile record with no setters; a no-arg instance holds empty strings and zero ints.
 */
public class ProfileModel implements Parcelable {
    // Profile Type
    private String typ;
    private String nam;
    private String ext;
    private String dom;
    private String prov;
    private int sec;
    private int def;
    private int enable;
    private int reg;
    // Registration message
    private String rmsg;
    /**
     * The ints keep Java's default of 0, so only the strings need setting; toString then shows
     * empty quotes rather than null for a fresh instance.
     */
    public ProfileModel() {
        this.typ = "";
        this.nam = "";
        this.ext = "";
        this.dom = "";
        this.prov = "";
        this.rmsg = "";
    }

    @Override
    public String toString() {
        return "ApProfileDataModel{" +
                "typ='" + typ + '\'' +
                ", nam='" + nam + '\'' +
                ", ext='" + ext + '\'' +
                ", dom='" + dom + '\'' +
                ", prov='" + prov + '\'' +
                ", sec=" + sec +
                ", def=" + def +
                ", enable=" + enable +
                ", reg=" + reg +
                ", rmsg='" + rmsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Five strings, four ints, then rmsg. The Parcel constructor must read the same sequence,
     * since a string read where an int was written yields garbage rather than an error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typ);
        dest.writeString(this.nam);
        dest.writeString(this.ext);
        dest.writeString(this.dom);
        dest.writeString(this.prov);
        dest.writeInt(this.sec);
        dest.writeInt(this.def);
        dest.writeInt(this.enable);
        dest.writeInt(this.reg);
        dest.writeString(this.rmsg);
    }

    /**
     * Protected, so code outside the package and its subclasses gets instances from a Parcel only
     * through CREATOR.
     */
    protected ProfileModel(Parcel in) {
        this.typ = in.readString();
        this.nam = in.readString();
        this.ext = in.readString();
        this.dom = in.readString();
        this.prov = in.readString();
        // The ints take positions six to nine of the written sequence, straight after prov.
        this.sec = in.readInt();
        this.def = in.readInt();
        this.enable = in.readInt();
        this.reg = in.readInt();
        // rmsg is read last, matching the last write.
        this.rmsg = in.readString();
    }

    /**
     * Android looks up this public static final field by the name CREATOR when it unparcels the
     * type.
     */
    public static final Parcelable.Creator<ProfileModel> CREATOR = new Parcelable.Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel source) {
            return new ProfileModel(source);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            // The array holds size null slots, which the Parcel fills when it reads typed arrays.
            return new ProfileModel[size];
        }
    };
}
