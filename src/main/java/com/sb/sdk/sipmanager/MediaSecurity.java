package com.sb.sdk.sipmanager;

/**
 * Security status.
 */

public enum MediaSecurity {
    /**
     * 0 No security.
     */
    NOT_SECURED("Not Secured"),

    /**
     * 1 Key Initiated.
     */
    INITIATED("Initiated"),

    /**
     * 2 SRTP key.
     */
    SRTP("SRTP"),

    /**
     * 3 ZRTP Key.
     */
    ZRTP("ZRTP");

    /**
     * Display label. The numbers in the comments above match the ordinals 0 to 3.
     */
    private String value;

    MediaSecurity(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
