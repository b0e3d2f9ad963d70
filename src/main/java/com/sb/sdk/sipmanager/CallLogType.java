package com.sb.sdk.sipmanager;

/**
 * Call Log type.
 */
public enum CallLogType {
    /**
     * 1 Calling
     */
    OutgoingCall(1, "OUT"),

    /**
     * 2 Call received
     */
    IncomingCall(2, "IN"),

    /**
     * 3 Call is missed because user is not answering it
     */
    MissCall(3, "MISS"),

    /**
     * 4 Because credit isn't enough
     */
    MissedCallDueToCredit(4, "MISSC"),

    /**
     * 5 Because user doesn't have internet
     */
    MissedCallDueToUnreachablity(5, "MISSU"),

    /**
     * 6 This is a forwarded call
     */
    Forward(6, "FWR"),

    /**
     * 7 This is a conference call
     */
    Conference(7, "CONF"),

    /**
     * 8 This is a transfer call
     */
    Transfer(8, "TRANSFER");

    /**
     * One-based code: OutgoingCall is 1 and Transfer is 8, so it never matches ordinal().
     */
    private int value;
    /**
     * Short tag for the log entry, for example "MISSC" for a call missed for lack of credit.
     */
    private String type;

    CallLogType(int value, String type) {
        this.value = value;
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
