package com.sb.sdk.sipmanager;

/**
 * Conference Operations.
 */
public enum ConferenceOperation {

    /**
     * Switch call.
     */
    CALL_SWITCH(0),
    /**
     * Merge call.
     */
    CALL_MERGE(1),
    /**
     * Split Call.
     */
    CALL_SPLIT(2);

    /**
     * Code matches the ordinal: CALL_SWITCH 0, CALL_MERGE 1, CALL_SPLIT 2.
     */
    private int value;

    ConferenceOperation(int value) {
        this.value = value;
    }
}
