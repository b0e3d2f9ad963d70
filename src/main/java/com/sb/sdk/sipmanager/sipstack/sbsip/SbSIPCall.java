package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.OnCallMediaStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallTransferStatusParam;
import com.sb.sdk.sipmanager.sipstack.OnDtmfDigitParam;
import com.sb.sdk.sipmanager.sipstack.OnZrtpShowSASParam;
import com.sb.sdk.sipmanager.sipstack.OnZrtpUpdateTransportParam;

/**
 * Class to represent a SIP call; its events go to the observer, as SbSIPAccount's do.
 */
public class SbSIPCall extends Call {

    /**
     * @param account SIP account of the call
     * @param callId  id of a call of the stack, or -1 for a new outgoing call
     */
    public SbSIPCall(SbSIPAccount account, int callId) {
        super(account, callId);
    }

    @Override
    public void onCallState(OnCallStateParam p) {
        SbSIP.getSbSIPObserver().onCallState(this);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam p) {
        SbSIP.getSbSIPObserver().onCallMediaState(this);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam p) {
        SbSIP.getSbSIPObserver().onCallTransferStatus(this, p.getStatusCode());
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam p) {
        SbSIP.getSbSIPObserver().onDtmfDigit(this, p.getDigit());
    }

    @Override
    public void onZrtpShowSAS(OnZrtpShowSASParam p) {
        SbSIP.getSbSIPObserver().onZrtpShowSAS(this, p.getSas(), p.getVerified() != 0);
    }

    @Override
    public void onZrtpUpdateTransport(OnZrtpUpdateTransportParam p) {
        SbSIP.getSbSIPObserver().onZrtpUpdateTransport(this);
    }
}
