/*
 * Lists the voice-over-IP protocols, each with a numeric code and a label that only toString
 * exposes; NONE prints value=0 and string='NONE'.
 */
package com.sb.sdk.sipmanager;

public enum VoipProtocol {
    NONE(0, "NONE"),
    IAX(1, "IAX"),
    SIP(2, "SIP");

    private int value;
    private String string;

    VoipProtocol(int value, String string) {
        this.value = value;
        this.string = string;
    }

    @Override
    public String toString() {
        return "VoipProtocol{" +
                "value=" + value +
                ", string='" + string + '\'' +
                '}';
    }
}
