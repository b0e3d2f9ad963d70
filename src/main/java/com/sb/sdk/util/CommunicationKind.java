/*
 * Maps each kind of recent row, call or message, to its integer stored in the database.
 */
package com.sb.sdk.util;

/**
 * communication_type of a recent row.
 */
public enum CommunicationKind {
    CALL(1),
    MESSAGE(2);

    private final int value;

    CommunicationKind(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
