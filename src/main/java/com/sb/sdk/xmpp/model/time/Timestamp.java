package com.sb.sdk.xmpp.model.time;

/**
 * A point in time in milliseconds since the epoch.
 */
public class Timestamp {
    private final long millis;

    public Timestamp(long millis) {
        this.millis = millis;
    }

    /** Reads milliseconds written as decimal text. */
    public static Timestamp parse(String millis) {
        return new Timestamp(Long.parseLong(millis.trim()));
    }

    /** The later of the two. */
    public static Timestamp latest(Timestamp a, Timestamp b) {
        return a.millis >= b.millis ? a : b;
    }

    public long getMillis() {
        return millis;
    }
}
