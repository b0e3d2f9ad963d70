/*
 * Holds the mutable state of one VoIP call: identifiers, contact, codec, current and previous call
 * state, timing, the mute, speaker, hold, merge and dual-call flags, and the sas values with
 * media-security progress. It can be sent between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor form one contract: they must write and read
 * the same fields in the same order with the same encodings. CREATOR is the entry point Android
 * uses to rebuild an instance from that stream.
 */
package com.sb.app.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.sipmanager.CallLogType;
import com.sb.sdk.sipmanager.CallState;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.Codec;
import com.sb.sdk.sipmanager.MediaSecurity;
import com.sb.sdk.sipmanager.VoipProtocol;

/**
 * Setters do no checking, so any value, including null enums and strings, is stored as given and
 * survives a parcel round trip.
 */
public class CallModel implements Parcelable {

    private VoipProtocol protocol;
    private int callId;
    private int accountId;
    private String extension;
    private long contactId;
    private Codec codec;
    private CallState state;
    /**
     * State before the current one. setState does not update it, so callers that want a transition
     * history must call setPrevState themselves.
     */
    private CallState prevState;
    private CallLogType type;
    private int callDuration;
    /**
     * Boxed Long so that it can be null. It is written with writeValue, which keeps null distinct
     * from 0.
     */
    private Long callTime;
    private boolean isSecuredVoice;
    private boolean isActiveCall;
    /**
     * Nested Parcelable, written and read with writeParcelable and readParcelable, so its own
     * parcel format is embedded inside this one.
     */
    private CallStatistics callStatistics;
    private boolean isDualCall;
    private boolean isMerged;
    private boolean isMergeEnabled;
    private boolean muteStatus;
    private boolean speakerStatus;
    private boolean holdStatus;
    private String sas;
    private boolean sasVerified;
    /**
     * Starts at NOT_SECURED in both constructors, but it can still end up null after unparcelling
     * if null was written.
     */
    private MediaSecurity secureCallProgress;
    private String sasSignal;

    /**
     * A new call begins with both state and prevState at NOT_IN_USE, and callTime at 0L rather
     * than null, so toString and getCallTime never show null for a freshly built model.
     */
    public CallModel() {
        prevState = CallState.NOT_IN_USE;
        state = CallState.NOT_IN_USE;
        callDuration = 0;
        callTime = 0L;
        isSecuredVoice = false;
        isActiveCall = false;
        isDualCall = false;
        isMerged = false;
        isMergeEnabled = false;
        muteStatus = false;
        speakerStatus = false;
        holdStatus = false;
        secureCallProgress = MediaSecurity.NOT_SECURED;
    }

    public int getAccountId() {
        return accountId;
    }

    /**
     * Replaces only the current state. prevState keeps whatever was set last.
     */
    public void setState(CallState state){
        this.state = state;
    }

    public int getCallId() {
        return callId;
    }

    public CallStatistics getCallStatistics() {
        return callStatistics;
    }

    public Long getCallTime() {
        return callTime;
    }

    public long getContactId() {
        return contactId;
    }

    public String getExtension() {
        return extension;
    }

    public CallState getPrevState() {
        return prevState;
    }

    public void setSpeakerStatus(boolean speakerStatus) {
        this.speakerStatus = speakerStatus;
    }

    public String getSas() {
        return sas;
    }

    public String getSasSignal() {
        return sasSignal;
    }

    public MediaSecurity getSecureCallProgress() {
        return secureCallProgress;
    }

    public CallState getState() {
        return state;
    }

    public CallLogType getType() {
        return type;
    }

    public boolean isActiveCall() {
        return isActiveCall;
    }

    public boolean isDualCall() {
        return isDualCall;
    }

    public boolean isHoldStatus() {
        return holdStatus;
    }

    public boolean isMergeEnabled() {
        return isMergeEnabled;
    }

    public boolean isMerged() {
        return isMerged;
    }

    /**
     * Prints every field, including the sas strings as stored. A null field appears as the text
     * null.
     */
    @Override
    public String toString() {
        return "CallModel{" +
                "protocol=" + protocol +
                ", callId=" + callId +
                ", accountId=" + accountId +
                ", extension='" + extension + '\'' +
                ", contactId=" + contactId +
                ", codec=" + codec +
                ", state=" + state +
                ", prevState=" + prevState +
                ", type=" + type +
                ", callDuration=" + callDuration +
                ", callTime=" + callTime +
                ", isSecuredVoice=" + isSecuredVoice +
                ", isActiveCall=" + isActiveCall +
                ", callStatistics=" + callStatistics +
                ", isDualCall=" + isDualCall +
                ", isMerged=" + isMerged +
                ", isMergeEnabled=" + isMergeEnabled +
                ", muteStatus=" + muteStatus +
                ", speakerStatus=" + speakerStatus +
                ", holdStatus=" + holdStatus +
                ", sas='" + sas + '\'' +
                ", sasVerified=" + sasVerified +
                ", secureCallProgress=" + secureCallProgress +
                ", sasSignal='" + sasSignal + '\'' +
                '}';
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public boolean isSasVerified() {
        return sasVerified;
    }

    public boolean isSecuredVoice() {
        return isSecuredVoice;
    }

    /**
     * Returns 0 because none of the written fields are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field except callTime and callStatistics is written as a fixed-size int, long, byte or
     * string. Any change here must be mirrored in the same position in CallModel(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as ordinals, -1 standing for null
        dest.writeInt(this.protocol == null ? -1 : this.protocol.ordinal());
        // Ints and the long are written raw. Unset ids therefore travel as 0, and there is no null
        // marker for them.
        dest.writeInt(this.callId);
        dest.writeInt(this.accountId);
        dest.writeString(this.extension);
        dest.writeLong(this.contactId);
        // Same ordinal scheme as protocol. For example, a null codec is written as -1, and the
        // third Codec constant is written as 2.
        dest.writeInt(this.codec == null ? -1 : this.codec.ordinal());
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeInt(this.prevState == null ? -1 : this.prevState.ordinal());
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.callDuration);
        // writeValue stores a type tag before the value, so the reader can get back null or a
        // Long.
        dest.writeValue(this.callTime);
        // Each boolean takes one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isSecuredVoice ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isActiveCall ? (byte) 1 : (byte) 0);
        // Passes the caller's flags on to the nested CallStatistics write.
        dest.writeParcelable(this.callStatistics, flags);
        dest.writeByte(this.isDualCall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMerged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMergeEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muteStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speakerStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.holdStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.sas);
        dest.writeByte(this.sasVerified ? (byte) 1 : (byte) 0);
        // secureCallProgress uses the same -1-for-null ordinal encoding as the other enums.
        dest.writeInt(this.secureCallProgress == null ? -1 : this.secureCallProgress.ordinal());
        dest.writeString(this.sasSignal);
    }

    public boolean isSpeakerStatus() {
        return speakerStatus;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public void setMergeEnabled(boolean mergeEnabled) {
        isMergeEnabled = mergeEnabled;
    }

    public void setMerged(boolean merged) {
        isMerged = merged;
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public void setSasVerified(boolean sasVerified) {
        this.sasVerified = sasVerified;
    }

    public void setSecuredVoice(boolean securedVoice) {
        isSecuredVoice = securedVoice;
    }

    public VoipProtocol getProtocol() {
        return protocol;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setDualCall(boolean dualCall) {
        isDualCall = dualCall;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setActiveCall(boolean activeCall) {
        isActiveCall = activeCall;
    }

    public void setSasSignal(String sasSignal) {
        this.sasSignal = sasSignal;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    public void setPrevState(CallState prevState) {
        this.prevState = prevState;
    }

    public void setType(CallLogType type) {
        this.type = type;
    }

    public void setCallTime(Long callTime) {
        this.callTime = callTime;
    }

    public void setCallStatistics(CallStatistics callStatistics) {
        this.callStatistics = callStatistics;
    }

    public void setHoldStatus(boolean holdStatus) {
        this.holdStatus = holdStatus;
    }

    public void setSecureCallProgress(MediaSecurity secureCallProgress) {
        this.secureCallProgress = secureCallProgress;
    }

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Any mismatch shifts every later
     * read and corrupts the rest of the object. The defaults set first are overwritten by the
     * reads that follow.
     */
    protected CallModel(Parcel in) {
        this.callDuration = 0;
        this.callTime = 0L;
        this.isSecuredVoice = false;
        this.isActiveCall = false;
        this.isDualCall = false;
        this.isMerged = false;
        this.isMergeEnabled = false;
        this.muteStatus = false;
        this.speakerStatus = false;
        this.holdStatus = false;
        this.secureCallProgress = MediaSecurity.NOT_SECURED;
        int tmpProtocol = in.readInt();
        // The ordinal is used as an index into values(). An int of 1 becomes the second
        // VoipProtocol constant, and -1 becomes null. This relies on the enum keeping the same
        // constant order on the writing side and the reading side.
        this.protocol = tmpProtocol == -1 ? null : VoipProtocol.values()[tmpProtocol];
        this.callId = in.readInt();
        this.accountId = in.readInt();
        this.extension = in.readString();
        this.contactId = in.readLong();
        int tmpCodec = in.readInt();
        this.codec = tmpCodec == -1 ? null : Codec.values()[tmpCodec];
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : CallState.values()[tmpState];
        int tmpPrevState = in.readInt();
        this.prevState = tmpPrevState == -1 ? null : CallState.values()[tmpPrevState];
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CallLogType.values()[tmpType];
        this.callDuration = in.readInt();
        // readValue returns an Object using the type tag, which is null when null was written. The
        // cast then gives back the boxed Long.
        this.callTime = (Long) in.readValue(Long.class.getClassLoader());
        this.isSecuredVoice = in.readByte() != 0;
        this.isActiveCall = in.readByte() != 0;
        // CallStatistics' class loader is passed so that the nested Parcelable's own creator can
        // be found.
        this.callStatistics = in.readParcelable(CallStatistics.class.getClassLoader());
        this.isDualCall = in.readByte() != 0;
        this.isMerged = in.readByte() != 0;
        this.isMergeEnabled = in.readByte() != 0;
        this.muteStatus = in.readByte() != 0;
        this.speakerStatus = in.readByte() != 0;
        this.holdStatus = in.readByte() != 0;
        this.sas = in.readString();
        this.sasVerified = in.readByte() != 0;
        int tmpSecureCallProgress = in.readInt();
        // A stored -1 yields null here, replacing the NOT_SECURED default set at the start of this
        // constructor.
        this.secureCallProgress = tmpSecureCallProgress == -1 ? null : MediaSecurity.values()[tmpSecureCallProgress];
        this.sasSignal = in.readString();
    }

    /**
     * Android looks up this static field by name when unparcelling. createFromParcel hands the
     * Parcel to the protected constructor, and newArray supplies typed arrays for parcelled lists
     * of calls.
     */
    public static final Creator<CallModel> CREATOR = new Creator<CallModel>() {
        @Override
        public CallModel createFromParcel(Parcel source) {
            return new CallModel(source);
        }

        @Override
        public CallModel[] newArray(int size) {
            return new CallModel[size];
        }
    };
}
