// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the argument of Account.onRegStarted.
package com.sb.sdk.sipmanager.sipstack;

public class OnRegStartedParam {
    private final boolean renew;

    OnRegStartedParam(boolean renew) {
        this.renew = renew;
    }

    public boolean getRenew() {
        return renew;
    }
}
