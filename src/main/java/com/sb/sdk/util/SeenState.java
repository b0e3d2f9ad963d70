package com.sb.sdk.util;

/**
 * The call-history download's name for a recent row's message_status; it shares its value with
 * MessageStatus.
 */
public enum SeenState {
    UNSEEN(MessageStatus.UNSEEN.getValue());

    private final int value;

    SeenState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
