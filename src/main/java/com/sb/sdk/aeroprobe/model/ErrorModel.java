/*
 * Records an error report (a uuid, a ProbeType, an array of log strings and a timestamp) for the
 * ERROR probe category. It can be converted to JSON through JsonConverter or sent through an
 * Android Parcel. Only uuid gets a default; erTyp and erLg start null and ts starts at 0.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.json.JSONException;

import com.sb.sdk.aeroprobe.ProbeCategory;
import com.sb.sdk.aeroprobe.ProbeType;
import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.JsonConverter;

public class ErrorModel extends BaseModel implements Parcelable {
    private String uuid;
    private ProbeType erTyp;
    private String[] erLg;
    private long ts;
    public ErrorModel() {
        super(ProbeCategory.ERROR, "store_data");
        this.uuid = "";
    }
    // Returns null when the conversion fails.
    @Override
    public String toJson() {
        String res = null;
        try {
            res = JsonConverter.toJson(this);
        } catch (final JSONException je) {
        }
        return res;
    }

    @Override
    public String toString() {
        return "ApErrorModel{" +
                "uuid='" + uuid + '\'' +
                ", erTyp=" + erTyp +
                ", erLg=" + Arrays.toString(erLg) +
                ", ts=" + ts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        // The enum is sent as its ordinal, with -1 standing for null. Reordering ProbeType's
        // constants changes what an ordinal means, so both ends must use the same enum order.
        dest.writeInt(this.erTyp == null ? -1 : this.erTyp.ordinal());
        dest.writeStringArray(this.erLg);
        dest.writeLong(this.ts);
    }

    protected ErrorModel(Parcel in) {
        super(ProbeCategory.ERROR, "store_data");
        this.uuid = in.readString();
        int tmpErTyp = in.readInt();
        // Example: a written ordinal of 2 becomes ProbeType.values()[2], and -1 becomes null.
        this.erTyp = tmpErTyp == -1 ? null : ProbeType.values()[tmpErTyp];
        // createStringArray mirrors writeStringArray and returns null when a null array was
        // written.
        this.erLg = in.createStringArray();
        this.ts = in.readLong();
    }

    public static final Creator<ErrorModel> CREATOR = new Creator<ErrorModel>() {
        @Override
        public ErrorModel createFromParcel(Parcel source) {
            return new ErrorModel(source);
        }

        @Override
        public ErrorModel[] newArray(int size) {
            return new ErrorModel[size];
        }
    };
}
