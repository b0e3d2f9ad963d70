package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * Q.931 cause codes carried in the CAUSECODE element of an IAX2 HANGUP.
 */
public enum HangupCause {
    NORMAL_CLEARING(16),
    USER_BUSY(17),
    CALL_TRANSFERRED(23);

    private final int code;

    HangupCause(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes without a constant of their own count as a normal clearing.
     */
    public static HangupCause fromCode(int code) {
        for (HangupCause cause : values()) {
            if (cause.code == code) {
                return cause;
            }
        }
        return NORMAL_CLEARING;
    }
}
