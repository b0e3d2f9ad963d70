package com.sb.sdk.sipmanager;

/**
 * A listener for sip call events.
 */
public interface SipCallListener {
    /**
     * Notify that account data was changed.
     * @param accountId account id
     */
    void onAccountEvent(int accountId);

    /**
     * Notify that account registration status was changed.
     * @param accountId account id.
     * @param status {@link RegistrationStatus}.
     * @param text description text.
     */
    void onRegistrationChanged(int accountId, RegistrationStatus status, String text);

    /**
     * Notify that signaling on call started.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallStarted(SipCallInfo callInfo);

    /**
     * Notify that call status was changed.
     * @param callInfo call info {@link SipCallInfo}.
     * @param statusCode status code of SIP call.
     */
    void onCallStatusChanged(SipCallInfo callInfo, int statusCode);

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
     * Notify that call was ended.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallEnded(SipCallInfo callInfo);

    /**
     * Notify that hold status was changed.
     * @param callInfo call info {@link SipCallInfo}.
     * @param flag hold flag.
     */
    void onCallHoldChanged(SipCallInfo callInfo, int flag);

    /**
     * Notify that call is ringing.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallRinging(SipCallInfo callInfo);

    /**
     * Notify that receiver accepted call.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallAnswered(SipCallInfo callInfo);

    /**
     * Notify that call was hold.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallHeld(SipCallInfo callInfo);

    /**
     * Notify that call was resumed.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallResumed(SipCallInfo callInfo);

    /**
     * Notify that call is failed.
     * @param callInfo call info {@link SipCallInfo}.
     */
    void onCallFailed(SipCallInfo callInfo) throws SIPException;
}
