/*
 * Maps each delivery state of an sms row to its stored integer, counting from 1.
 */
package com.sb.sdk.util;

/**
 * sms_send_state of an sms row.
 */
public enum SmsSendState {
    SENT(1),
    DELIVERED(2),
    FAIL(3),
    RECEIVED(4);

    private final int value;

    SmsSendState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
