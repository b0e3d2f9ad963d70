// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the media types.
package com.sb.sdk.sipmanager.sipstack;

public enum sbmedia_type {
    SBMEDIA_TYPE_NONE, SBMEDIA_TYPE_AUDIO;

    public int swigValue() {
        return ordinal();
    }

    public static sbmedia_type swigToEnum(int value) {
        return values()[value];
    }
}
