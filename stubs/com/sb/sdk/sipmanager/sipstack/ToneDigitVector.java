// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the digits for a ToneGenerator.
package com.sb.sdk.sipmanager.sipstack;

public class ToneDigitVector extends java.util.ArrayList<ToneDigit> {
}
