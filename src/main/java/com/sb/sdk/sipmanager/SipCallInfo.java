package com.sb.sdk.sipmanager;

import com.sb.sdk.sipmanager.iaxstack.protocol.IaxCall;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;

/**
 * Value object that contains information about sip call.
 */
public class SipCallInfo {
    /**
     * Which call reference is meaningful depends on protocol. SipCallManager identifies SIP
     * entries by call.getId() and IAX entries by iaxCall.getLocalNo(), so the matching one must be
     * set before the entry is added.
     */
    private VoipProtocol protocol;
    private int securedCallId;
    private SbSIPCall call;
    private IaxCall iaxCall;
    private SbSIPCall srtpCall;
    private SbSIPCall zrtpCall;
    private SipAccountInfo account;
    private CallLogType type;
    private String extension;
    private String displayExtension;
    private String contactName;
    private boolean hasImage = false;
    private long contactId;
    private Codec codec;
    private String callStatistics;
    /**
     * A new entry starts as NOT_IN_USE with no media.
     */
    private CallState state = CallState.NOT_IN_USE;
    private CallMediaState mediaStatus = CallMediaState.CALL_MEDIA_NONE;
    private int callDuration = 0;
    private boolean manualHoldState = false;
    /**
     * A new entry counts as active. SipCallManager.addCall marks the older entry inactive when a
     * second call is added, so the newer call keeps this default.
     */
    private boolean isActive = true;
    /**
     * These boxed timestamps stay null until set. Unboxing an unset value into a long throws
     * NullPointerException.
     */
    private Long callAcceptTimestamp;
    private Long callStartTimestamp;
    private boolean isSecureVoice = false;
    /**
     * Starts as NOT_SECURED until the secure call progress is updated.
     */
    private MediaSecurity secureCallProgress = MediaSecurity.NOT_SECURED;
    private String sas;
    private boolean sasVerified;
    private String securedInfo;
    private int zrtpInitCallId = 500;

    public void setProtocol(VoipProtocol protocol) {
        this.protocol = protocol;
    }

    public void setSecuredCallId(int securedCallId) {
        this.securedCallId = securedCallId;
    }

    public void setZrtpCall(SbSIPCall zrtpCall) {
        this.zrtpCall = zrtpCall;
    }

    /**
     * Returns null if setCallStartTimestamp was never called.
     */
    public Long getCallStartTimestamp() {
        return callStartTimestamp;
    }

    /**
     * The getter for codec.
     * @return codec.
     */
    public Codec getCodec() {
        return codec;
    }

    /**
     * Returns 0 until a contact is linked, for example through SipCallManager.setContactIdForCall.
     */
    public long getContactId() {
        return contactId;
    }

    /**
     * The getter for displayExtension.
     *
     * @return display extension.
     */
    public String getDisplayExtension() {
        return displayExtension;
    }

    /**
     * The target extension of the call.
     *
     * @return The target extension of the call.
     */
    public String getExtension() {
        return extension;
    }

    public IaxCall getIaxCall() {
        return iaxCall;
    }

    /**
     * The getter for mediaStatus.
     * @return Call media state.
     */
    public CallMediaState getMediaStatus() {
        return mediaStatus;
    }

    /**
     * The getter for protocol.
     * @return The protocol for selected call.
     */
    public VoipProtocol getProtocol() {
        return protocol;
    }

    /**
     * The getter for SAS.
     * @return SAS string.
     */
    public String getSas() {
        return sas;
    }

    /**
     * The getter for secureCallProgress.
     * @return Security state of call.
     */
    public MediaSecurity getSecureCallProgress() {
        return secureCallProgress;
    }

    /**
     * The getter for securedCallId.
     * @return Secured call id.
     */
    public int getSecuredCallId() {
        return securedCallId;
    }

    /**
     * The getter for srtpCall.
     * @return Secured call.
     */
    public SbSIPCall getSrtpCall() {
        return srtpCall;
    }

    /**
     * The getter for state.
     * @return Call state.
     */
    public CallState getState() {
        return state;
    }

    /**
     * The getter for type.
     * @return type of this out/income of call.
     */
    public CallLogType getType() {
        return type;
    }

    /**
     * The getter for zrtpCall.
     * @return zrtp call.
     */
    public SbSIPCall getZrtpCall() {
        return zrtpCall;
    }

    /**
     * Returns 500 until setZrtpInitCallId is called.
     */
    public int getZrtpInitCallId() {
        return zrtpInitCallId;
    }

    /**
     * The getter for isActive.
     * @return true if this call is active.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * The getter for manualHoldState.
     * @return true if this call is hold.
     */
    public boolean isManualHold() {
        return manualHoldState;
    }

    /**
     * Return true if this call is SAS verified.
     * @return true if this call is SAS verified.
     */
    public boolean isSasVerified() {
        return sasVerified;
    }

    public boolean isSecureVoice() {
        return isSecureVoice;
    }

    public void setCall(SbSIPCall call) {
        this.call = call;
    }

    public SbSIPCall getCall() {
        return call;
    }

    /**
     * The getter for callDuration.
     * @return callDuration of this call.
     */
    public int getCallDuration() {
        // Returns 0 unless setCallDuration was called.
        return callDuration;
    }

    /**
     * Set SAS verified.
     * @param sasVerified flag for SAS verified.
     */
    public void setSasVerified(boolean sasVerified) {
        this.sasVerified = sasVerified;
    }

    /**
     * The setter for iaxCall.
     * @param iaxCall IAX call.
     */
    public void setIaxCall(IaxCall iaxCall) {
        this.iaxCall = iaxCall;
    }

    /**
     * The setter for srtpCall.
     * @param srtpCall SRTP call.
     */
    public void setSrtpCall(SbSIPCall srtpCall) {
        this.srtpCall = srtpCall;
    }

    /**
     * The setter for manualHoldState.
     * @param manualHoldState manual hold state.
     */
    public void setManualHold(boolean manualHoldState) {
        this.manualHoldState = manualHoldState;
    }

    /**
     * The setter for securedInfo.
     * @param securedInfo secured info.
     */
    public void setSecuredInfo(String securedInfo) {
        this.securedInfo = securedInfo;
    }

    /**
     * Get the sip account involved in this call.
     * @return SIP Account
     */
    public SipAccountInfo getAccount() {
        return account;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The setter for sas.
     * SAS string.
     */
    public void setSas(String sas) {
        this.sas = sas;
    }

    /**
     * SipCallManager reads the sip user, domain and ZRTP flag from this account. A SIP entry
     * without an account makes findCallBySipCall fail with SIPException, and removeCall then skips
     * saving statistics.
     */
    public void setAccount(SipAccountInfo account) {
        this.account = account;
    }

    /**
     * Set secured voice flag.
     * @param secureVoice true, if call connected in secured voice.
     */
    public void setSecureVoice(boolean secureVoice) {
        this.isSecureVoice = secureVoice;
    }

    /**
     * Set zrtpInitCallId.
     * @param zrtpInitCallId zrtp id.
     */
    public void setZrtpInitCallId(int zrtpInitCallId) {
        this.zrtpInitCallId = zrtpInitCallId;
    }

    public void setType(CallLogType type) {
        this.type = type;
    }

    public void setDisplayExtension(String displayExtension) {
        this.displayExtension = displayExtension;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setState(CallState state) {
        this.state = state;
    }

    public void setMediaStatus(CallMediaState mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCallStartTimestamp(Long callStartTimestamp) {
        this.callStartTimestamp = callStartTimestamp;
    }

    /**
     * The setter for secureCallProgress.
     * Call security progress.
     */
    public void setSecureCallProgress(MediaSecurity secureCallProgress) {
        this.secureCallProgress = secureCallProgress;
    }

    /**
     * The account is printed through its own toString, so the output embeds the full account
     * record.
     */
    @Override
    public String toString() {
        return "SIPCallInfo{" +
                "protocol=" + protocol +
                ", securedCallId=" + securedCallId +
                ", call=" + call +
                ", iaxCall=" + iaxCall +
                ", zrtpCall=" + zrtpCall +
                ", srtpCall=" + srtpCall +
                ", account=" + account +
                ", type=" + type +
                ", extension='" + extension + '\'' +
                ", displayExtension='" + displayExtension + '\'' +
                ", contactName='" + contactName + '\'' +
                ", hasImage=" + hasImage +
                ", contactId=" + contactId +
                ", isSecureVoice=" + isSecureVoice +
                ", codec=" + codec +
                ", callStatistics='" + callStatistics + '\'' +
                ", state=" + state +
                ", mediaStatus=" + mediaStatus +
                ", callDuration=" + callDuration +
                ", manualHoldState=" + manualHoldState +
                ", callAcceptTimestamp=" + callAcceptTimestamp +
                ", isActive=" + isActive +
                ", callStartTimestamp=" + callStartTimestamp +
                ", sas='" + sas + '\'' +
                ", sasVerified=" + sasVerified +
                ", securedInfo='" + securedInfo + '\'' +
                ", secureCallProgress=" + secureCallProgress +
                ", zrtpInitCallId=" + zrtpInitCallId +
                '}';
    }
}
