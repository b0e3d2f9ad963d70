// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Account.onRegState.
package com.sb.sdk.sipmanager.sipstack;

public class OnRegStateParam {
    private final sbsip_status_code code;
    private final int expiration;

    OnRegStateParam(sbsip_status_code code, int expiration) {
        this.code = code;
        this.expiration = expiration;
    }

    public sbsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return code.reason;
    }

    public int getExpiration() {
        return expiration;
    }
}
