package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * A full voice frame: the first of a call's audio and the one after each wrap of the 16-bit
 * timestamp; its subclass is the audio format.
 */
public class VoiceFullFrame extends Frame {

    public VoiceFullFrame(IaxCall call) {
        super(call);
        frameType = TYPE_VOICE;
    }
}
