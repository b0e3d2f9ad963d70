/*
 * Wraps a native call-audio object by holding its native pointer and passing that pointer, with
 * this object, to sbsua2JNI for every operation. The public constructor creates the native object,
 * takes ownership of it and then connects the director, so native callbacks such as onPutFrame can
 * reach Java subclasses. delete frees the native object only when this wrapper owns it, then lets
 * AudioMedia release its own pointer.
 */
package com.sb.sdk.sipmanager.sipstack;

public class AudioCallMedia extends AudioMedia {
    /**
     * Kept apart from the AudioMedia pointer, which holds the upcast base-type address.
     */
    private transient long swigCPtr;

    protected AudioCallMedia(long cPtr, boolean cMemoryOwn) {
        super(sbsua2JNI.AudioCallMedia_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(AudioCallMedia obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    public void addAudioFrame(AudioFrame frame) {
        sbsua2JNI.AudioCallMedia_addAudioFrame(this.swigCPtr, this, AudioFrame.getCPtr(frame), frame);
    }

    /**
     * Ownership is cleared before the native free, so a second call, including the one from
     * finalize, cannot free twice; afterwards every native call receives 0.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_AudioCallMedia(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

        super.delete();
    }

    protected void finalize() {
        this.delete();
    }

    public int getCallId() {
        return sbsua2JNI.AudioCallMedia_getCallId(this.swigCPtr, this);
    }

    public JbState getCallStatistics() {
        // The statistics wrapper owns its copy (true), but the Codec below borrows (false), and a
        // zero pointer becomes null.
        return new JbState(sbsua2JNI.AudioCallMedia_getCallStatistics(this.swigCPtr, this), true);
    }

    public Codec getCodec() {
        long cPtr = sbsua2JNI.AudioCallMedia_getCodec(this.swigCPtr, this);
        return cPtr == 0L ? null : new Codec(cPtr, false);
    }

    public void initCodec(int payload) {
        sbsua2JNI.AudioCallMedia_initCodec(this.swigCPtr, this, payload);
    }

    public boolean isCodecInitialized() {
        return sbsua2JNI.AudioCallMedia_isCodecInitialized(this.swigCPtr, this);
    }

    public int onPutFrame(byte[] buffer, int len) {
        // A subclass takes the explicit base-class entry, so a Java override that calls super runs
        // the native code instead of dispatching back into itself.
        return this.getClass() == AudioCallMedia.class ? sbsua2JNI.AudioCallMedia_onPutFrame(this.swigCPtr, this, buffer, len) : sbsua2JNI.AudioCallMedia_onPutFrameSwigExplicitAudioCallMedia(this.swigCPtr, this, buffer, len);
    }

    public void resetAudioBuffer() {
        sbsua2JNI.AudioCallMedia_resetAudioBuffer(this.swigCPtr, this);
    }

    /**
     * Ownership is dropped first, so delete only zeroes the pointers and leaves the native object
     * alive.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        this.delete();
    }

    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        sbsua2JNI.AudioCallMedia_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        sbsua2JNI.AudioCallMedia_change_ownership(this, this.swigCPtr, true);
    }

    public AudioCallMedia(long pjmedia_call_info_ptr, long pjmedia_stream_ptr, long pjmed_endpt_ptr, int callId) {
        this(sbsua2JNI.new_AudioCallMedia(pjmedia_call_info_ptr, pjmedia_stream_ptr, pjmed_endpt_ptr, callId), true);
        // Connecting must follow construction because it needs the native pointer and the
        // ownership flag just set.
        sbsua2JNI.AudioCallMedia_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }
}
