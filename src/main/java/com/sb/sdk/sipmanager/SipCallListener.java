package com.sb.sdk.sipmanager;

/**
 * A listener for sip call events.
 */
public interface SipCallListener {
    /**
     * Notify that the account was removed.
     * @param accountId account id
     */
    void onAccountRemoved(int accountId);

    /**
     * Notify that account registration status was changed.
     * @param accountId account id.
     * @param status {@link RegistrationStatus}.
     * @param text description text.
     */
    void onRegistrationChanged(int accountId, RegistrationStatus status, String text);

    /**
     * Notify that the media (hold) state of a call was changed.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallMediaStateChanged(SipCallInfo callInfo);

    /**
     * Notify that the transfer leg of an IAX call was answered.
     * @param callInfo call info {@link SipCallInfo}.
     * @param transferCallId call id of the transfer leg.
     */
    void onTransferCallAnswered(SipCallInfo callInfo, int transferCallId);

    /**
     * Notify that media of call was changed.
     * @param callInfo call info {@link SipCallInfo}.
     * @param operation operation state {@link ConferenceOperation}.
     */
    void onCallMediaUpdated(SipCallInfo callInfo, ConferenceOperation operation);

    /**
     * Notify that info of call was changed.
     * @param callInfo call info {@link SipCallInfo}.
     * @param info changed info.
     */
    void onCallInfoChanged(SipCallInfo callInfo, String info);

    /**
     * Notify that the call's ZRTP SAS still needs verifying.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onSasVerificationNeeded(SipCallInfo callInfo);

    /**
     * Notify that the call continues on its secured leg under a new call id.
     * @param callInfo call info {@link SipCallInfo}.
     * @param newCallId the secured leg's call id.
     */
    void onCallIdChanged(SipCallInfo callInfo, int newCallId);

    /**
     * Notify, once a second, the call's duration.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallDurationTick(SipCallInfo callInfo);

    /**
     * Notify that the call became secure.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallSecured(SipCallInfo callInfo);

    /**
     * Notify that a new incoming call arrived.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallIncoming(SipCallInfo callInfo);

    /**
     * Notify that the call's state was changed.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallStateChanged(SipCallInfo callInfo);

    /**
     * Notify that the call's transfer state was changed.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallTransferStateChanged(SipCallInfo callInfo) throws SIPException;
}
