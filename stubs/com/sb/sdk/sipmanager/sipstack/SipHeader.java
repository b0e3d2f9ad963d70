// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a SIP header that an account adds to its requests.
package com.sb.sdk.sipmanager.sipstack;

public class SipHeader {
    String hName;
    String hValue;

    public void setHName(String hName) {
        this.hName = hName;
    }

    public void setHValue(String hValue) {
        this.hValue = hValue;
    }
}
