/*
 * Registration payload sent under ProbeCategory.REGISTER to the store_reg_data endpoint. It
 * serialises to JSON through JsonConverter and to a Parcel together with its nested ProfileModel.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.ProbeCategory;
import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.JsonConverter;

import org.json.JSONException;

public class RegistrationModel extends BaseModel implements Parcelable {
    /**
     * uuid and sip start as an empty string and an empty ProfileModel rather than null, and ts
     * starts at 0.
     */
    private String uuid = "";
    private ProfileModel sip = new ProfileModel();
    private long ts;

    public RegistrationModel() {
        super(ProbeCategory.REGISTER, "store_reg_data");
    }

    @Override
    public String toJson() {
        // Any JSONException is swallowed and null is returned, so callers must check for null
        // before sending.
        try {
            return JsonConverter.toJson(RegistrationModel.this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApRegistrationDataModel{" +
                "uuid='" + uuid + '\'' +
                ", sip=" + sip +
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
        // The fields go out as uuid, sip, ts, and the Parcel constructor reads them in this same
        // order.
        dest.writeParcelable(this.sip, flags);
        dest.writeLong(this.ts);
    }

    protected RegistrationModel(Parcel in) {
        // type and apiEndPoint are not written to the parcel, so this constructor sets the same
        // values again here.
        super(ProbeCategory.REGISTER, "store_reg_data");
        this.uuid = in.readString();
        // The nested object is rebuilt with ProfileModel's class loader.
        this.sip = in.readParcelable(ProfileModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Creator<RegistrationModel> CREATOR = new Creator<RegistrationModel>() {
        @Override
        public RegistrationModel createFromParcel(Parcel source) {
            return new RegistrationModel(source);
        }

        @Override
        public RegistrationModel[] newArray(int size) {
            return new RegistrationModel[size];
        }
    };
}
