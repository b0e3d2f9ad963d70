/*
 * Carries the state of one call (type, endpoints, duration, timestamp, status flags, security
 * fields and an embedded DialplanModel) and round-trips it through an Android Parcel. Callers fill
 * it with setters. writeToParcel and the protected Parcel constructor must agree field for field,
 * because a Parcel carries no field names, only a sequence of values. The default constructor sets
 * most string fields to empty and creates an empty DialplanModel, but leaves sas null and every
 * int flag and time at zero.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallModel implements Parcelable {

    // Call Type
    private String typ;
    // Base
    private String base;
    // Destination
    private String dest;
    // Recorded call duration.
    private String dur;
    // Timestamp
    private long time;
    // State
    private String stat;
    private int sec;
    // Dual or Not
    private int dual;
    // Merged
    private int mrg;
    // Mute
    private int mute;
    // Speaker
    private int spk;
    // Hold
    private int hld;
    // SAS
    private String sas;
    // SAS Verified
    private int sasver;
    // Security type
    private String sectype;
    // Security assignment
    private String sassig;
    // Dialplan
    private DialplanModel dialplan;

    /**
     * Not every string field is defaulted here; sas stays null, so toString prints sas=null and
     * writeToParcel writes a null string until setSas is called.
     */
    public CallModel() {
        this.typ = "";
        this.base = "";
        this.dest = "";
        this.dur = "";
        this.stat = "";
        this.sectype = "";
        this.sassig = "";
        this.dialplan = new DialplanModel();
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setSasver(int sasver) {
        this.sasver = sasver;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    @Override
    public String toString() {
        return "ApCallModel{" +
                "typ='" + typ + '\'' +
                ", base='" + base + '\'' +
                ", dest='" + dest + '\'' +
                ", dur='" + dur + '\'' +
                ", time=" + time +
                ", stat='" + stat + '\'' +
                ", sec=" + sec +
                ", dual=" + dual +
                ", mrg=" + mrg +
                ", mute=" + mute +
                ", spk=" + spk +
                ", hld=" + hld +
                ", sas=" + sas +
                ", sasver=" + sasver +
                ", sectype='" + sectype + '\'' +
                ", sassig='" + sassig + '\'' +
                ", dialplan=" + dialplan +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen values go out in a fixed order: typ, base, dest, dur, time, stat, six int
        // flags from sec to hld, sas, sasver, sectype, sassig and dialplan. Inserting, removing or
        // reordering a line here without the same change in CallModel(Parcel) shifts every later
        // read onto the wrong value.
        dest.writeString(this.typ);
        dest.writeString(this.base);
        dest.writeString(this.dest);
        dest.writeString(this.dur);
        dest.writeLong(this.time);
        dest.writeString(this.stat);
        dest.writeInt(this.sec);
        dest.writeInt(this.dual);
        dest.writeInt(this.mrg);
        dest.writeInt(this.mute);
        dest.writeInt(this.spk);
        dest.writeInt(this.hld);
        dest.writeString(this.sas);
        dest.writeInt(this.sasver);
        dest.writeString(this.sectype);
        dest.writeString(this.sassig);
        // writeParcelable records the class name before the nested fields, which is why the reader
        // must pass a class loader that can resolve DialplanModel.
        dest.writeParcelable(this.dialplan, flags);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setHld(int hld) {
        this.hld = hld;
    }

    public void setMrg(int mrg) {
        this.mrg = mrg;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    public void setSectype(String sectype) {
        this.sectype = sectype;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public void setSpk(int spk) {
        this.spk = spk;
    }

    public void setDual(int dual) {
        this.dual = dual;
    }

    /**
     * Stores the reference as given; a null here is written as a null parcelable and read back as
     * null.
     */
    public void setDialplan(DialplanModel dialplan) {
        this.dialplan = dialplan;
    }

    protected CallModel(Parcel in) {
        this.typ = in.readString();
        this.base = in.readString();
        this.dest = in.readString();
        this.dur = in.readString();
        this.time = in.readLong();
        this.stat = in.readString();
        this.sec = in.readInt();
        this.dual = in.readInt();
        this.mrg = in.readInt();
        this.mute = in.readInt();
        this.spk = in.readInt();
        this.hld = in.readInt();
        this.sas = in.readString();
        this.sasver = in.readInt();
        this.sectype = in.readString();
        this.sassig = in.readString();
        // Uses DialplanModel's class loader so the class name written by writeParcelable resolves
        // even when the default loader cannot see this package.
        this.dialplan = in.readParcelable(DialplanModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallModel> CREATOR = new Parcelable.Creator<CallModel>() {
        @Override
        public CallModel createFromParcel(Parcel source) {
            return new CallModel(source);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };
}
