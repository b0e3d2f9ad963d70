// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the QoS flags of a transport.
package com.sb.sdk.sipmanager.sipstack;

public enum sb_qos_flag {
    SB_QOS_PARAM_HAS_DSCP(1);

    private final int value;

    sb_qos_flag(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
