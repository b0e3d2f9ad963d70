// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the STUN setting of an account.
package com.sb.sdk.sipmanager.sipstack;

public enum sbsua_stun_use {
    SBSUA_STUN_USE_DEFAULT, SBSUA_STUN_USE_DISABLED
}
