/*
 * Wraps a native codec, built from an int, behind a handle. getSamplesPerFrame reads through it,
 * and delete or finalize frees it once when this wrapper owns it.
 */
package com.sb.sdk.sipmanager.sipstack;

public class Codec {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Codec(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Codec obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Zeroing the handle makes repeat calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_Codec(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void finalize() {
        this.delete();
    }

    public long getSamplesPerFrame() {
        return sbsua2JNI.Codec_getSamplesPerFrame(this.swigCPtr, this);
    }

    /**
     * This wrapper owns the new native codec, so delete frees it.
     */
    public Codec(int value) {
        this(sbsua2JNI.new_Codec(value), true);
    }
}
