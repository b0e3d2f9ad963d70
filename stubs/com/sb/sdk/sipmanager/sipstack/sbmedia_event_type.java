// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the media event types.
package com.sb.sdk.sipmanager.sipstack;

public enum sbmedia_event_type {
    SBMEDIA_EVENT_NONE;

    public int swigValue() {
        return ordinal();
    }

    public static sbmedia_event_type swigToEnum(int value) {
        return values()[value];
    }
}
