package com.sb.sdk.sipmanager.sipstack.sbsip;

/**
 * Echo canceller options of the SIP stack's sound device.
 */
public enum EchoFlag {
    ECHO_DEFAULT(0);

    private final long value;

    EchoFlag(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
