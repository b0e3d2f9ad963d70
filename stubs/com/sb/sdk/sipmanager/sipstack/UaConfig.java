// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the user agent settings.
package com.sb.sdk.sipmanager.sipstack;

public class UaConfig {
    String userAgent;
    StringVector stunServer = new StringVector();

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setStunServer(StringVector stunServer) {
        this.stunServer = stunServer;
    }
}
