// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the decoration bits of a log line.
package com.sb.sdk.sipmanager.sipstack;

public enum sb_log_decoration {
    SB_LOG_HAS_NEWLINE(8), SB_LOG_HAS_CR(16);

    private final int value;

    sb_log_decoration(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
