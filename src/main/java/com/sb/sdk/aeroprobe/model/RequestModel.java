/*
 * Parcelable record of a RequestType, user, stat and msg, used nested inside SettingModel; the
 * enum travels as its ordinal.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestModel implements Parcelable {
    /**
     * typ starts null, while the other fields default to empty strings and 0.
     */
    private RequestType typ;
    private String user = "";
    private int stat;
    private String msg = "";

    public RequestModel() {
    }

    @Override
    public String toString() {
        return "ApRequestDataModel{" +
                "typ=" + typ +
                ", user='" + user + '\'' +
                ", stat=" + stat +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is encoded as -1 and any other value as its ordinal; for example, SIGN becomes 1
        // and PWDFOR becomes 3.
        dest.writeInt(this.typ == null ? -1 : this.typ.ordinal());
        dest.writeString(this.user);
        dest.writeInt(this.stat);
        dest.writeString(this.msg);
    }

    protected RequestModel(Parcel in) {
        int tmpTyp = in.readInt();
        // Reverses the ordinal, so 1 gives SIGN. The order of the RequestType constants must
        // therefore stay the same between writing and reading.
        this.typ = tmpTyp == -1 ? null : RequestType.values()[tmpTyp];
        this.user = in.readString();
        this.stat = in.readInt();
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<RequestModel> CREATOR = new Parcelable.Creator<RequestModel>() {
        @Override
        public RequestModel createFromParcel(Parcel source) {
            return new RequestModel(source);
        }

        @Override
        public RequestModel[] newArray(int size) {
            return new RequestModel[size];
        }
    };
}
