/*
 * Holds a native audio frame that Java fills with setFrame and setSeqence before handing it to
 * AudioCallMedia.addAudioFrame. Frames made by the public constructor own their native memory,
 * which delete or finalize frees once.
 */
package com.sb.sdk.sipmanager.sipstack;

public class AudioFrame {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AudioFrame(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(AudioFrame obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Clearing the flag before the free and the pointer after keeps a second call harmless.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_AudioFrame(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void finalize() {
        this.delete();
    }

    public void setFrame(byte[] buf) {
        sbsua2JNI.AudioFrame_setFrame(this.swigCPtr, this, buf);
    }

    public void setSeqence(int seq) {
        sbsua2JNI.AudioFrame_setSeqence(this.swigCPtr, this, seq);
    }

    public AudioFrame() {
        this(sbsua2JNI.new_AudioFrame(), true);
    }
}
