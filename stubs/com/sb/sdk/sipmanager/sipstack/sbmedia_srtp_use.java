// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the SRTP setting of an account.
package com.sb.sdk.sipmanager.sipstack;

public enum sbmedia_srtp_use {
    SBMEDIA_SRTP_MANDATORY
}
