// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// an audio port of the conference bridge: the sound device (port 0), a call's stream, a
// tone generator. startTransmit connects it to a sink port; the levels scale what passes.
package com.sb.sdk.sipmanager.sipstack;

public class AudioMedia extends Media {
    transient long swigCPtr;

    protected AudioMedia(long cPtr, boolean cMemoryOwn) {
        super(cPtr, cMemoryOwn);
        swigCPtr = cPtr;
    }

    public static AudioMedia typecastFromMedia(Media media) {
        long cPtr = getCPtr(media);
        return cPtr == 0 ? null : new AudioMedia(cPtr, false);
    }

    public int getPortId() {
        return sbsua2JNI.get(swigCPtr, "port", -1);
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        sbsua2JNI.connect(swigCPtr, sink.swigCPtr);
    }

    public void adjustTxLevel(float level) {
        sbsua2JNI.put(swigCPtr, "tx", level);
    }

    public void adjustRxLevel(float level) {
        sbsua2JNI.put(swigCPtr, "rx", level);
    }
}
