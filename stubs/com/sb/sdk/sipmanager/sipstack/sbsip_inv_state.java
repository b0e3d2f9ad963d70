// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the states of a call (INVITE session).
package com.sb.sdk.sipmanager.sipstack;

public enum sbsip_inv_state {
    SBSIP_INV_STATE_NULL, SBSIP_INV_STATE_CALLING, SBSIP_INV_STATE_INCOMING, SBSIP_INV_STATE_EARLY,
    SBSIP_INV_STATE_CONNECTING, SBSIP_INV_STATE_CONFIRMED, SBSIP_INV_STATE_DISCONNECTED
}
