/*
 * Settings payload sent under ProbeCategory.SETTING to the store_data endpoint, wrapping one
 * RequestModel with a uuid and ts. It converts to JSON through JsonConverter and parcels together
 * with the nested request.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.ProbeCategory;
import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.JsonConverter;

import org.json.JSONException;

public class SettingModel extends BaseModel implements Parcelable {
    private String uuid = "";
    /**
     * req starts as an empty RequestModel, whose typ is null until filled.
     */
    private RequestModel req = new RequestModel();
    private long ts;

    public SettingModel() {
        super(ProbeCategory.SETTING, "store_data");
    }


    @Override
    public String toJson() {
        try {
            // On JSONException this returns null instead of throwing.
            return JsonConverter.toJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        // The order uuid, req, ts must match the reads in the Parcel constructor.
        dest.writeParcelable(this.req, flags);
        dest.writeLong(this.ts);
    }

    protected SettingModel(Parcel in) {
        // The category and endpoint are not parcelled, so they are set again here.
        super(ProbeCategory.SETTING, "store_data");
        this.uuid = in.readString();
        this.req = in.readParcelable(RequestModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Parcelable.Creator<SettingModel> CREATOR = new Parcelable.Creator<SettingModel>() {
        @Override
        public SettingModel createFromParcel(Parcel source) {
            return new SettingModel(source);
        }

        @Override
        public SettingModel[] newArray(int size) {
            return new SettingModel[size];
        }
    };
}
