// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the ZRTP state of a call: its short authentication string and whether the
// user verified it.
package com.sb.sdk.sipmanager.sipstack;

public class ZrtpStateInfo {
    private final String sas;
    private final boolean sasVerified;

    ZrtpStateInfo(String sas, boolean sasVerified) {
        this.sas = sas;
        this.sasVerified = sasVerified;
    }

    public String getSas() {
        return sas;
    }

    public boolean getSas_verified() {
        return sasVerified;
    }
}
