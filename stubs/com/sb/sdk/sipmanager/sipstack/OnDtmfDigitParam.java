// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Call.onDtmfDigit.
package com.sb.sdk.sipmanager.sipstack;

public class OnDtmfDigitParam {
    private final String digit;

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
