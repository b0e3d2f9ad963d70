// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the library's return codes.
package com.sb.sdk.sipmanager.sipstack;

public enum sb_constants_ {
    SB_SUCCESS(0);

    private final int value;

    sb_constants_(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
