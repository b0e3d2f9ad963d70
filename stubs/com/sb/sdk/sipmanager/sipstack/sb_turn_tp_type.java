// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the transport to a TURN server.
package com.sb.sdk.sipmanager.sipstack;

public enum sb_turn_tp_type {
    SB_TURN_TP_UDP
}
