/*
 * Holds SIP stack settings and carries them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with the same types, or every later field is read from the wrong offset. Booleans travel as
 * single bytes, 1 for true and 0 for false.
 */
package com.sb.app.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.sipmanager.CodecParam;

import java.util.List;

public class SipConfigurationModel implements Parcelable {
    private String userAgent;
    private int port;
    private int debugLevel;
    private boolean verifyServer;
    /**
     * May stay null; writeTypedList writes a null marker for it, and createTypedArrayList turns
     * that marker back into null.
     */
    private List<CodecParam> sipCodecParamList;
    private int audioBitrate;
    private boolean sipLogging;

    /**
     * Fields stay null, 0 and false until the setters run.
     */
    public SipConfigurationModel() {

    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getPort() {
        return port;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Leaves out the codec list, bitrate and logging flag.
     */
    @Override
    public String toString() {
        return "SIPConfigurationModel{" +
                "userAgent='" + userAgent + '\'' +
                ", port=" + port +
                ", debugLevel=" + debugLevel +
                ", verifyServer=" + verifyServer +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userAgent);
        dest.writeInt(port);
        dest.writeInt(debugLevel);
        dest.writeByte(verifyServer ? (byte) 1 : (byte) 0);
        dest.writeTypedList(sipCodecParamList);
        dest.writeInt(audioBitrate);
        dest.writeByte(sipLogging ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; a non-zero byte means true.
     */
    protected SipConfigurationModel(Parcel in) {
        userAgent = in.readString();
        port = in.readInt();
        debugLevel = in.readInt();
        verifyServer = in.readByte() != 0;
        sipCodecParamList = in.createTypedArrayList(CodecParam.CREATOR);
        audioBitrate = in.readInt();
        sipLogging = in.readByte() != 0;
    }

    /**
     * Android's Parcelable unmarshalling locates this field by its fixed name CREATOR.
     */
    public static final Creator<SipConfigurationModel> CREATOR = new Creator<SipConfigurationModel>() {
        @Override
        public SipConfigurationModel createFromParcel(Parcel in) {
            return new SipConfigurationModel(in);
        }

        @Override
        public SipConfigurationModel[] newArray(int size) {
            return new SipConfigurationModel[size];
        }
    };

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setVerifyServer(boolean verifyServer) {
        this.verifyServer = verifyServer;
    }

    public void setSipCodecParamList(List<CodecParam> sipCodecParamList) {
        this.sipCodecParamList = sipCodecParamList;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setSipLogging(boolean sipLogging) {
        this.sipLogging = sipLogging;
    }
}
