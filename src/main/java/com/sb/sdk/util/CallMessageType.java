package com.sb.sdk.util;

import com.sb.sdk.sipmanager.CallLogType;

/**
 * communication_type_category of a recent row. The call types are the CallLogType codes; the
 * message types follow after them.
 */
public enum CallMessageType {
    OUT_GOING_CALL(CallLogType.OutgoingCall.getValue()),
    IN_COMING_CALL(CallLogType.IncomingCall.getValue()),
    MISS_CALL(CallLogType.MissCall.getValue()),
    IN_MESSAGE(9),
    OUT_MESSAGE(10);

    private final int value;

    CallMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
