// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Endpoint.onTimer.
package com.sb.sdk.sipmanager.sipstack;

public class OnTimerParam {
}
