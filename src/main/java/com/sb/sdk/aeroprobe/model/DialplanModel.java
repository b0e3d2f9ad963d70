/*
 * Holds three dialplan strings, labelled by their fields as a match pattern, characters to remove
 * and characters to add, and carries them through an Android Parcel inside CallModel. All three
 * start empty, so a freshly built CallModel has a non-null dialplan whose fields are non-null.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DialplanModel implements Parcelable {
    public DialplanModel() {
        this.match = "";
        this.rem = "";
        this.add = "";
    }

    // match rex
    private String match;

    // remove chars
    private String rem;

    // add chars
    private String add;

    public void setAdd(String add) {
        this.add = add;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    @Override
    public String toString() {
        return "ApDialplanModel{" +
                "match='" + match + '\'' +
                ", rem='" + rem + '\'' +
                ", add='" + add + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as match, rem, add; DialplanModel(Parcel) reads in the same order, and swapping
        // two lines on either side silently mixes up the values.
        dest.writeString(this.match);
        dest.writeString(this.rem);
        dest.writeString(this.add);
    }

    protected DialplanModel(Parcel in) {
        this.match = in.readString();
        this.rem = in.readString();
        this.add = in.readString();
    }

    public static final Parcelable.Creator<DialplanModel> CREATOR = new Parcelable.Creator<DialplanModel>() {
        @Override
        public DialplanModel createFromParcel(Parcel source) {
            return new DialplanModel(source);
        }

        @Override
        public DialplanModel[] newArray(int size) {
            return new DialplanModel[size];
        }
    };
}
