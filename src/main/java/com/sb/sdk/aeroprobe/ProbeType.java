package com.sb.sdk.aeroprobe;

/**
 * <p>Specifies what labels probes can be classified into.</p>
 */

public enum ProbeType {
    /**
     * Defines SipCall.
     */
    SipCall("SipCall", 1003),

    /**
     * Defines SipRegistration.
     */
    SipRegistration("SipRegistration", 1002),

    /**
     * Defines Setting.
     */
    Setting("Setting", 1001);

    /**
     * Defines String value.
     */
    private String value;
    /**
     * Defines integer value.
     */
    private int code;

    /**
     * Initiate Probe type and associated code.
     */
    ProbeType(String value, int code) {
        // Each label matches its constant's name. The codes run 1001 to 1003 and are distinct.
        this.value = value;
        this.code = code;
    }
}
