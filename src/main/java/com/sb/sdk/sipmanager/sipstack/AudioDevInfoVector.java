/*
 * Java view of a native vector of AudioDevInfo entries: every method forwards the stored native
 * pointer to sbsua2JNI. The no-argument constructor starts empty, the count constructor pre-sizes,
 * and both own the native vector, which delete or finalize frees once.
 */
package com.sb.sdk.sipmanager.sipstack;

public class AudioDevInfoVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AudioDevInfoVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to pointer 0 when passed to native calls.
     */
    protected static long getCPtr(AudioDevInfoVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    public void add(AudioDevInfo info) {
        sbsua2JNI.AudioDevInfoVector_add(this.swigCPtr, this, AudioDevInfo.getCPtr(info), info);
    }

    public long capacity() {
        return sbsua2JNI.AudioDevInfoVector_capacity(this.swigCPtr, this);
    }

    public void clear() {
        sbsua2JNI.AudioDevInfoVector_clear(this.swigCPtr, this);
    }

    /**
     * Resetting the flag before freeing and zeroing the pointer after makes repeated calls do
     * nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_AudioDevInfoVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void finalize() {
        this.delete();
    }

    /**
     * The returned entry does not own its memory, so it must not outlive this vector or a clear
     * that removes it.
     */
    public AudioDevInfo get(int index) {
        long cPtr = sbsua2JNI.AudioDevInfoVector_get(this.swigCPtr, this, index);
        return cPtr == 0L ? null : new AudioDevInfo(cPtr, false);
    }

    public boolean isEmpty() {
        return sbsua2JNI.AudioDevInfoVector_isEmpty(this.swigCPtr, this);
    }

    public void reserve(long count) {
        sbsua2JNI.AudioDevInfoVector_reserve(this.swigCPtr, this, count);
    }

    /**
     * The entry's pointer is passed alongside the Java object, so a null info sends pointer 0.
     */
    public void set(int index, AudioDevInfo info) {
        sbsua2JNI.AudioDevInfoVector_set(this.swigCPtr, this, index, AudioDevInfo.getCPtr(info), info);
    }

    public long size() {
        return sbsua2JNI.AudioDevInfoVector_size(this.swigCPtr, this);
    }

    public AudioDevInfoVector() {
        this(sbsua2JNI.new_AudioDevInfoVector__SWIG_0(), true);
    }

    public AudioDevInfoVector(long count) {
        this(sbsua2JNI.new_AudioDevInfoVector__SWIG_1(count), true);
    }
}
