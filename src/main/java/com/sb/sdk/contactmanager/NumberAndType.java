package com.sb.sdk.contactmanager;

/**
 * One phone number of a contact with its type label ("Mobile", "Work", a custom label).
 */
public class NumberAndType {
    private final String number;
    private final String type;

    public NumberAndType(String number, String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }
}
