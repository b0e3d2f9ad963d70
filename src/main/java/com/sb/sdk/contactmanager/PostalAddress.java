package com.sb.sdk.contactmanager;

/**
 * One postal address of a contact with its type label.
 */
public class PostalAddress {
    private final String address;
    private final String type;

    public PostalAddress(String address, String type) {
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
