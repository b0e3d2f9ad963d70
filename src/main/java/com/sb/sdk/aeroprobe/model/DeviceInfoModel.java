/*
 * Describes the host device and app (agent, OS, model, uuid, owner, app name and version, battery,
 * CPU, memory and a timestamp) plus nested connection, bandwidth and disk objects. It offers two
 * outputs: JSON through toJson and Android Parcel transfer. Both constructors pass
 * ProbeCategory.DEVICE_INFO and "store_data" to BaseModel, so an instance rebuilt from a Parcel
 * gets the same two BaseModel arguments as a fresh one instead of reading them from the Parcel.
 * The nested objects are created eagerly and reached through getters that return the live
 * references.
 */
package com.sb.sdk.aeroprobe.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;

import com.sb.sdk.aeroprobe.ProbeCategory;
import com.sb.sdk.aeroprobe.base.BaseModel;
import com.sb.sdk.util.JsonConverter;

public class DeviceInfoModel extends BaseModel implements Parcelable {
    // Host agent
    private String agt;
    // Host OS
    private String os;
    // Host Model
    private String model;
    // UUID
    private String uuid;
    // Owner/User name
    private String owner;
    // Application name
    private String app_nam;
    // Application version
    private String app_ver;
    // Battery leve. represent as String
    private String batt;
    // Connection details
    private ConnectionInfoModel conn;
    // Bandwidth details
    private BandwidthInfo bw;
    private String cpu;
    private String mem;
    // Disk storage details
    private DiskStorageInfo disk;
    private long ts;
    /**
     * Strings start empty and the nested models start empty, but ts stays 0 until setTs is called.
     */
    public DeviceInfoModel() {
        super(ProbeCategory.DEVICE_INFO, "store_data");
        this.agt="";
        this.os="";
        this.model="";
        this.uuid="";
        this.owner="";
        this.app_nam="";
        this.app_ver="";
        this.batt="";
        this.conn=new ConnectionInfoModel();
        this.cpu="";
        this.mem="";
        this.bw=new BandwidthInfo();
        this.disk=new DiskStorageInfo();
    }
    public void setAgt(String agt) {
        this.agt = agt;
    }
    public void setAppNam(String app_nam) {
        this.app_nam = app_nam;
    }
    public void setAppVer(String app_ver) {
        this.app_ver = app_ver;
    }
    public void setBatt(String batt) {
        this.batt = batt;
    }
    public void setCpu(String cpu) {
        this.cpu = cpu;
    }
    public void setMem(String mem) {
        this.mem = mem;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public void setOs(String os) {
        this.os = os;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "ApDeviceInfoModel{" +
                "agt='" + agt + '\'' +
                ", os='" + os + '\'' +
                ", model='" + model + '\'' +
                ", uuid='" + uuid + '\'' +
                ", owner='" + owner + '\'' +
                ", app_nam='" + app_nam + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", batt='" + batt + '\'' +
                ", conn=" + conn +
                ", bw=" + bw +
                ", cpu='" + cpu + '\'' +
                ", mem='" + mem + '\'' +
                ", disk=" + disk +
                ", ts='" + ts + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fourteen values are written, ending with ts. The Parcel constructor must read them in
     * exactly this order and with the same types, since a Parcel stores no names and a mismatch
     * shifts every later field. Nothing from BaseModel is written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agt);
        dest.writeString(this.os);
        dest.writeString(this.model);
        dest.writeString(this.uuid);
        dest.writeString(this.owner);
        dest.writeString(this.app_nam);
        dest.writeString(this.app_ver);
        dest.writeString(this.batt);
        dest.writeParcelable(this.conn, flags);
        dest.writeParcelable(this.bw, flags);
        dest.writeString(this.cpu);
        dest.writeString(this.mem);
        dest.writeParcelable(this.disk, flags);
        dest.writeLong(this.ts);
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * Like getConnection and getDisk, this hands back the nested object itself, so setting its
     * fields changes what this model serializes.
     */
    public BandwidthInfo getBandwidth() {
        return bw;
    }

    public ConnectionInfoModel getConnection() {
        return conn;
    }

    public DiskStorageInfo getDisk() {
        return disk;
    }

    // Returns null when the conversion fails.
    @Override
    public String toJson() {
        // The empty catch keeps JSONException from reaching callers, who see only the null result.
        String res = null;
        try {
            res = JsonConverter.toJson(this);
        } catch (final JSONException je) {
        }
        return res;
    }

    protected DeviceInfoModel(Parcel in) {
        // The category and the "store_data" argument come from fixed values rather than the
        // Parcel, because writeToParcel never writes them.
        super(ProbeCategory.DEVICE_INFO, "store_data");
        this.agt = in.readString();
        this.os = in.readString();
        this.model = in.readString();
        this.uuid = in.readString();
        this.owner = in.readString();
        this.app_nam = in.readString();
        this.app_ver = in.readString();
        this.batt = in.readString();
        // Nested models are read with their own class loaders so the class names stored by
        // writeParcelable resolve; a null written for any of them comes back as null.
        this.conn = in.readParcelable(ConnectionInfoModel.class.getClassLoader());
        this.bw = in.readParcelable(BandwidthInfo.class.getClassLoader());
        this.cpu = in.readString();
        this.mem = in.readString();
        this.disk = in.readParcelable(DiskStorageInfo.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Parcelable.Creator<DeviceInfoModel> CREATOR = new Parcelable.Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel source) {
            return new DeviceInfoModel(source);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };
}
