/*
 * Call payload sent under ProbeCategory.CALL to the store_call_data endpoint: a uuid, a CallModel,
 * a CallStatisticsModel and a ts, each filled through its setter. It converts to JSON through
 * JsonConverter, which getPayload exposes, and parcels the two nested models in place.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.ProbeCategory;
import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.JsonConverter;

import org.json.JSONException;

public class SipCallModel extends BaseModel implements Parcelable {
    /**
     * Unlike the other payloads, uuid, call and log start null until their setters run, and ts
     * starts at 0.
     */
    private String uuid;
    private CallModel call;
    private CallStatisticsModel log;
    private long ts;

    public SipCallModel() {
        super(ProbeCategory.CALL, "store_call_data");
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "ApSipCallModel{" +
                "uuid='" + uuid + '\'' +
                ", call=" + call +
                ", log=" + log +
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
        // writeParcelable accepts null and readParcelable then returns null, so an unset call or
        // log survives a parcel round trip as null.
        dest.writeParcelable(this.call, flags);
        dest.writeParcelable(this.log, flags);
        dest.writeLong(this.ts);
    }

    protected SipCallModel(Parcel in) {
        // The category and endpoint are not in the parcel, so they are fixed again here. The reads
        // follow the write order uuid, call, log, ts.
        super(ProbeCategory.CALL, "store_call_data");
        this.uuid = in.readString();
        this.call = in.readParcelable(CallModel.class.getClassLoader());
        this.log = in.readParcelable(CallStatisticsModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public void setCall(CallModel call) {
        this.call = call;
    }

    public void setLog(CallStatisticsModel log) {
        this.log = log;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public static final Creator<SipCallModel> CREATOR = new Creator<SipCallModel>() {
        @Override
        public SipCallModel createFromParcel(Parcel source) {
            return new SipCallModel(source);
        }

        @Override
        public SipCallModel[] newArray(int size) {
            return new SipCallModel[size];
        }
    };

    /** The JSON body, as logged after a call. */
    public String getPayload() {
        // Returns toJson's result directly, so it is null when conversion fails.
        return toJson();
    }

    @Override
    public String toJson() {
        try {
            return JsonConverter.toJson(this);
        } catch (JSONException e) {
            return null;
        }
    }
}
