// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the sound device: one port (0) for capture and playback, and its echo canceller,
// VAD, comfort noise and loss concealment settings.
package com.sb.sdk.sipmanager.sipstack;

public class AudDevManager {
    private final long device = sbsua2JNI.port(0);
    long ecTailMsec;
    long ecOptions;
    boolean vad;
    boolean cng;
    boolean plc;

    public void setEcOptions(long tailMsec, long options) throws Exception {
        ecTailMsec = tailMsec;
        ecOptions = options;
    }

    public void setVad(boolean enable, boolean keep) throws Exception {
        vad = enable;
    }

    public void setCng(boolean enable, boolean keep) throws Exception {
        cng = enable;
    }

    public void setPlc(boolean enable, boolean keep) throws Exception {
        plc = enable;
    }

    public AudioMedia getCaptureDevMedia() {
        return new AudioMedia(device, false);
    }

    public AudioMedia getPlaybackDevMedia() {
        return new AudioMedia(device, false);
    }
}
