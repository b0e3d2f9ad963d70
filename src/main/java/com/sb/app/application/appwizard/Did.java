/*
 * Holds four string fields for one number record and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (number, did_id, sku_id, group_id), and CREATOR is what the platform calls to rebuild instances
 * and arrays.
 */
package com.sb.app.application.appwizard;

import android.os.Parcel;
import android.os.Parcelable;

public class Did implements Parcelable {
    public String number;
    public String did_id;
    public String sku_id;
    public String group_id;

    public Did() {
    }

    @Override
    public String toString() {
        return "DID{" +
                "number='" + number + '\'' +
                ", did_id='" + did_id + '\'' +
                ", sku_id='" + sku_id + '\'' +
                ", group_id='" + group_id + '\'' +
                '}';
    }

    public static final Creator<Did> CREATOR = new Creator<Did>() {
        @Override
        public Did createFromParcel(Parcel in) {
            return new Did(in);
        }

        @Override
        public Did[] newArray(int size) {
            return new Did[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.did_id);
        dest.writeString(this.sku_id);
        dest.writeString(this.group_id);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them, so reordering either side
     * would silently swap field values.
     */
    protected Did(Parcel in) {
        this.number = in.readString();
        this.did_id = in.readString();
        this.sku_id = in.readString();
        this.group_id = in.readString();
    }
}
