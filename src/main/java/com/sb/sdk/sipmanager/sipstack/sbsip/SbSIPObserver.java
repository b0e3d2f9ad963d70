/*
 * Callback interface for SIP events. SbSIPCall forwards each of its stack callbacks here through
 * SbSIP.getSbSIPObserver(), passing itself as the call and unwrapping only the one value a method
 * needs, such as the status code, digit or SAS.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;

/**
 * Receives the SIP stack's events, passed on by SbSIPAccount, SbSIPCall and the endpoint.
 */
public interface SbSIPObserver {
    void onCallMediaState(SbSIPCall call);

    void onCallState(SbSIPCall call);

    void onCallTransferStatus(SbSIPCall call, sbsip_status_code status_code);

    void onDtmfDigit(SbSIPCall call, String digit);

    void onIncomingCall(SbSIPCall incomingCall);

    void onRegStarted(SbSIPAccount account, boolean register);

    void onRegState(SbSIPAccount account, sbsip_status_code status_code, String reason, int expiration);

    void onTransportState(OnTransportStateParam param);

    /**
     * SbSIPCall sets verified to true whenever the stack's verified value is nonzero.
     */
    void onZrtpShowSAS(SbSIPCall call, String sas, boolean verified);

    void onZrtpUpdateTransport(SbSIPCall call);
}
