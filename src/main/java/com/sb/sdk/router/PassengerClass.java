/*
 * Lists passenger classes, each with a fixed integer code from getValue; NONE carries -1, the
 * others run 1 to 6.
 */
package com.sb.sdk.router;

public enum PassengerClass {
    NONE(-1),
    PILOT(1),
    VVIP(2),
    VIP(3),
    GUEST(4),
    SECRETARY(5),
    CABIN(6);

    private int value;

    private PassengerClass(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
