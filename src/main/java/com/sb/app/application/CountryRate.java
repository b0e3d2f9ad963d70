/*
 * Holds one country's name, its minimum call and SMS rates as ready-to-show strings, and an image
 * key, and is Parcelable so lists of rates can be put in a Bundle or Intent.
 */
package com.sb.app.application;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

public class CountryRate implements Parcelable {
    private String name;
    private String minimumCallRate;
    private String minimumSmsRate;
    private String image;

    public CountryRate(String name, String minimumCallRate, String minimumSmsRate, String image){
        this.name = name;
        this.minimumCallRate = minimumCallRate;
        this.minimumSmsRate = minimumSmsRate;
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getMinimumCallRate() {
        return minimumCallRate;
    }

    public String getMinimumSmsRate() {
        return minimumSmsRate;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The four strings are written in a fixed order that the Parcel constructor reads back in
        // the same order, so adding or reordering a field means changing both places together.
        out.writeString(name);
        out.writeString(minimumCallRate);
        out.writeString(minimumSmsRate);
        out.writeString(image);
    }

    /**
     * Parcel looks up this public static field by the name CREATOR when it rebuilds a CountryRate.
     */
    public static final Parcelable.Creator<CountryRate>
            CREATOR = new Parcelable.Creator<CountryRate>() {

        @Override
        public CountryRate createFromParcel(Parcel in) {
            return new CountryRate(in);
        }

        @Override
        public CountryRate[] newArray(int size) {
            return new CountryRate[size];
        }
    };

    @SuppressLint("ParcelClassLoader")
    protected CountryRate(Parcel in) {
        this.name = in.readString();
        this.minimumCallRate = in.readString();
        this.minimumSmsRate = in.readString();
        this.image = in.readString();
    }
}
