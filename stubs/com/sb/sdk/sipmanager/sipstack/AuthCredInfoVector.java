// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the credentials of an account.
package com.sb.sdk.sipmanager.sipstack;

public class AuthCredInfoVector extends java.util.ArrayList<AuthCredInfo> {
}
