package com.sb.sdk.sipmanager;

/**
 * Media states of a call. Codes run 0 to 4 in declaration order and are kept in intValue.
 */
public enum  CallMediaState {
    /**
     * Call currently has no media
     */
    CALL_MEDIA_NONE(0),

    /**
     * The media is active
     */
    CALL_MEDIA_ACTIVE(1),

    /**
     * The media is currently put on hold by local endpoint
     */
    CALL_MEDIA_LOCAL_HOLD(2),

    /**
     * The media is currently put on hold by remote endpoint
     */
    CALL_MEDIA_REMOTE_HOLD(3),

    /**
     * The media has reported error
     */
    CALL_MEDIA_ERROR(4);

    private int intValue;

    CallMediaState(int i) {
        this.intValue = i;
    }
}
