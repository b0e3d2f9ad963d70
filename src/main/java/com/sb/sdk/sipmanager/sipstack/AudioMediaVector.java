/*
 * Java view of a native vector of AudioMedia objects; each method hands the stored pointer to
 * sbsua2JNI. Both public constructors create and own the native vector, which delete frees once
 * and finalize also reaches.
 */
package com.sb.sdk.sipmanager.sipstack;

public class AudioMediaVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AudioMediaVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(AudioMediaVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * The element's pointer is passed with the Java object, so a null media sends pointer 0.
     */
    public void add(AudioMedia media) {
        sbsua2JNI.AudioMediaVector_add(this.swigCPtr, this, AudioMedia.getCPtr(media), media);
    }

    public long capacity() {
        return sbsua2JNI.AudioMediaVector_capacity(this.swigCPtr, this);
    }

    public void clear() {
        sbsua2JNI.AudioMediaVector_clear(this.swigCPtr, this);
    }

    /**
     * The ownership flag is reset before the free, so repeated calls cannot free the vector twice.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_AudioMediaVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Elements come back as non-owning AudioMedia wrappers, even when the stored object is a
     * subclass such as AudioCallMedia.
     */
    public AudioMedia get(int index) {
        long cPtr = sbsua2JNI.AudioMediaVector_get(this.swigCPtr, this, index);
        return cPtr == 0L ? null : new AudioMedia(cPtr, false);
    }

    public boolean isEmpty() {
        return sbsua2JNI.AudioMediaVector_isEmpty(this.swigCPtr, this);
    }

    public void reserve(long count) {
        sbsua2JNI.AudioMediaVector_reserve(this.swigCPtr, this, count);
    }

    public void set(int index, AudioMedia media) {
        sbsua2JNI.AudioMediaVector_set(this.swigCPtr, this, index, AudioMedia.getCPtr(media), media);
    }

    public long size() {
        return sbsua2JNI.AudioMediaVector_size(this.swigCPtr, this);
    }

    public AudioMediaVector() {
        this(sbsua2JNI.new_AudioMediaVector__SWIG_0(), true);
    }

    /**
     * count is passed straight to the native constructor to size the vector up front.
     */
    public AudioMediaVector(long count) {
        this(sbsua2JNI.new_AudioMediaVector__SWIG_1(count), true);
    }
}
