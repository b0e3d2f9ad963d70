// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Call.onCallMediaState; the state itself is read from Call.getInfo.
package com.sb.sdk.sipmanager.sipstack;

public class OnCallMediaStateParam {
}
