package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This allows the user to implement different codec customization.
 */
public class CodecParam implements Parcelable {
    private Codec codec;
    private short priority;
    private String codecId;

    public CodecParam() {
    }

    /**
     * Codec types.
     *
     * @return the codec to be used.
     */
    public Codec getCodec() {
        return codec;
    }

    /**
     * The ID of the codec.
     *
     * @return codec Id.
     */
    public String getCodecId() {
        return codecId;
    }

    /**
     * The priority of the codec.
     * Specify 0 to disable the codec.
     *
     * @return codec priority.
     */
    public short getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "SIPCodecParam{" +
                "codec=" + codec +
                ", priority=" + priority +
                ", codecId='" + codecId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The codec is written by ordinal, with -1 for null. Reordering or inserting Codec
        // constants changes what an already written parcel reads back as.
        dest.writeInt(this.codec == null ? -1 : this.codec.ordinal());
        // The short priority is widened to int here and narrowed back when read.
        dest.writeInt(this.priority);
        dest.writeString(this.codecId);
    }

    /**
     * Constructor
     *
     * @param codec    The codec.
     * @param priority The codec priority.
     */
    public CodecParam(Codec codec, short priority) {
        // The codec must not be null, since its string value becomes the codec id.
        this.codec = codec;
        this.priority = priority;
        this.codecId = codec.getStrValue();
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    protected CodecParam(Parcel in) {
        int tmpCodec = in.readInt();
        // Relies on the ordinal written by writeToParcel; -1 restores a null codec.
        this.codec = tmpCodec == -1 ? null : Codec.values()[tmpCodec];
        this.priority = (short) in.readInt();
        this.codecId = in.readString();
    }

    public static final Creator<CodecParam> CREATOR = new Creator<CodecParam>() {
        @Override
        public CodecParam createFromParcel(Parcel source) {
            return new CodecParam(source);
        }

        @Override
        public CodecParam[] newArray(int size) {
            return new CodecParam[size];
        }
    };
}
