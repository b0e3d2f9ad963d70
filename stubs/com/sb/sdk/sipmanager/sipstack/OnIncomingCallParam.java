// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Account.onIncomingCall.
package com.sb.sdk.sipmanager.sipstack;

public class OnIncomingCallParam {
    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
