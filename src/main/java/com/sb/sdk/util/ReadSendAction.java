package com.sb.sdk.util;

/**
 * sms_type of an sms row: a received (read) or a sent message.
 */
public enum ReadSendAction {
    READ(1),
    SEND(2);

    private final int value;

    ReadSendAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
