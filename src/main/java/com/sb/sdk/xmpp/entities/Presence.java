package com.sb.sdk.xmpp.entities;

/**
 * An XMPP presence; the account keeps its own presence status.
 */
public class Presence {

    /**
     * The presence "show" states; getValue() is the stored text.
     */
    public enum Status {
        CHAT("chat"),
        ONLINE("online"),
        AWAY("away"),
        XA("xa"),
        DND("dnd"),
        OFFLINE("offline");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The status stored as value; a missing or unknown value means ONLINE, a presence without show. */
        public static Status parse(String value) {
            for (Status status : values()) {
                if (status.value.equalsIgnoreCase(value)) {
                    return status;
                }
            }
            return ONLINE;
        }
    }
}
