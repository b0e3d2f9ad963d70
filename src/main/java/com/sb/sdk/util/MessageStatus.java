package com.sb.sdk.util;

/**
 * message_status of a recent row. SEEN is the column default, so only rows marked UNSEEN count as
 * new missed calls.
 */
public enum MessageStatus {
    SEEN(0),
    UNSEEN(1);

    private final int value;

    MessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
