package com.sb.sdk.contactmanager;

/**
 * One web address of a contact with its type label.
 */
public class WebAddress {
    private final String address;
    private final String type;

    public WebAddress(String address, String type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }
}
