// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// a port that plays DTMF tones into the ports it transmits to; busy while digits play.
package com.sb.sdk.sipmanager.sipstack;

public class ToneGenerator extends AudioMedia {
    public ToneGenerator() {
        super(sbsua2JNI.port(), true);
    }

    public void createToneGenerator(long clockRate, long channelCount) throws Exception {
        sbsua2JNI.put(swigCPtr, "clockRate", clockRate);
        sbsua2JNI.put(swigCPtr, "channelCount", channelCount);
    }

    public boolean isBusy() {
        return System.currentTimeMillis() < sbsua2JNI.get(swigCPtr, "until", 0L);
    }

    public void stop() throws Exception {
        sbsua2JNI.put(swigCPtr, "until", 0L);
    }

    public void playDigits(ToneDigitVector digits, boolean loop) throws Exception {
        if (sbsua2JNI.get(swigCPtr, "clockRate", 0L) == 0) {
            throw new Exception("tone generator not created");
        }
        long ms = 0;
        for (ToneDigit digit : digits) {
            if ("0123456789*#ABCDabcd".indexOf(digit.digit) < 0) {
                throw new Exception("invalid DTMF digit " + digit.digit);
            }
            ms += digit.onMsec + digit.offMsec;
        }
        sbsua2JNI.put(swigCPtr, "until", loop ? Long.MAX_VALUE : System.currentTimeMillis() + ms);
    }
}
