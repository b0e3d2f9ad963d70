/*
 * Holds one name/value string pair in a native object reached through a handle. The getters and
 * setters go through sbsua2JNI. delete or finalize frees the object at most once, and only when
 * this wrapper owns it.
 */
package com.sb.sdk.sipmanager.sipstack;

public class CodecFmtp {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected CodecFmtp(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * A null wrapper maps to handle 0.
     */
    protected static long getCPtr(CodecFmtp obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    /**
     * Ownership is cleared before freeing and the handle is zeroed after, so a later call,
     * including from finalize, frees nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                sbsua2JNI.delete_CodecFmtp(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void finalize() {
        this.delete();
    }

    public String getName() {
        return sbsua2JNI.CodecFmtp_name_get(this.swigCPtr, this);
    }

    public String getVal() {
        return sbsua2JNI.CodecFmtp_val_get(this.swigCPtr, this);
    }

    public void setName(String name) {
        sbsua2JNI.CodecFmtp_name_set(this.swigCPtr, this, name);
    }

    public void setVal(String val) {
        sbsua2JNI.CodecFmtp_val_set(this.swigCPtr, this, val);
    }

    public CodecFmtp() {
        this(sbsua2JNI.new_CodecFmtp(), true);
    }
}
