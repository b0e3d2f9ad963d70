package com.sb.sdk.sipmanager;

/**
 * Call states. Codes mostly follow declaration order, but two constants share one code, so the
 * number alone is not unique.
 */
public enum CallState {
    /**
     * Call currently not in use.
     */
    NOT_IN_USE(0),

    /**
     * Outgoing call.
     */
    CALLING(1),

    /**
     * Incoming call.
     */
    IN_COMING_CALL(2),

    /**
     * Remote is ringing.
     */
    REMOTE_RINGING(3),

    /**
     * Call is connecting.
     */
    CONNECTING(4),

    /**
     * Session established.
     */
    IN_CALL(5),

    /**
     * Disconnected.
     */
    DISCONNECTED(6),

    /*
    * Force Disconnected
    */
    FORCE_DISCONNECTED(6),

    /**
     * Local is transferring.
     */
    TRANSFERRING(7),

    /**
     * Transfer successful.
     */
    TRANSFER_SUCCESS(8),

    /**
     * Transfer failed.
     */
    TRANSFER_FAILED(9),

    /**
     * Any call fail
     */
    CALL_FAILED(10),

    /**
     * call ended
     */
    CALL_ENDED(11);
    private int value;
    CallState(int value) {
        this.value = value;
    }
}
