// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a credential of an account.
package com.sb.sdk.sipmanager.sipstack;

public class AuthCredInfo {
    final String scheme;
    final String realm;
    final String username;
    final int dataType;
    final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }
}
