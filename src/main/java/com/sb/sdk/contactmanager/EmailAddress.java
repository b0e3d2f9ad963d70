package com.sb.sdk.contactmanager;

/**
 * One e-mail address of a contact with its type label.
 */
public class EmailAddress {
    private final String address;
    private final String type;

    public EmailAddress(String address, String type) {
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
