package com.sb.sdk.util;

/**
 * sms_receive_is_read of an sms row: received and not yet read, received and read, or sent by
 * this user.
 */
public enum MessageReadState {
    UNREAD(0),
    READ(1),
    SEND(2);

    private final int value;

    MessageReadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
