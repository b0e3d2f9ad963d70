// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// one digit for a ToneGenerator.
package com.sb.sdk.sipmanager.sipstack;

public class ToneDigit {
    char digit;
    short onMsec;
    short offMsec;
    short volume;

    public void setDigit(char digit) {
        this.digit = digit;
    }

    public void setOn_msec(short onMsec) {
        this.onMsec = onMsec;
    }

    public void setOff_msec(short offMsec) {
        this.offMsec = offMsec;
    }

    public void setVolume(short volume) {
        this.volume = volume;
    }
}
