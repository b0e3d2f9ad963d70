/*
 * Lists four connection modes; getValue returns each constant's name with any underscore replaced
 * by a space.
 */
package com.sb.sdk.profilemanager;

public enum ConnectionMode {
    ONLINE_DEFAULT("ONLINE DEFAULT"),
    ONLINE_CABIN("ONLINE CABIN"),
    OFFLINE("OFFLINE"),
    AUTO_DISCOVER("AUTO DISCOVER");

    private String value;

    ConnectionMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
