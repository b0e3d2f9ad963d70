// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a list of strings.
package com.sb.sdk.sipmanager.sipstack;

public class StringVector extends java.util.ArrayList<String> {
}
