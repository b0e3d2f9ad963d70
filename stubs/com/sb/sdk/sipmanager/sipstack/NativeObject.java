// Stand-in for the native SIP library sbsip (libsbsip.so cannot be had; README, Stand-ins):
// the common part of its wrappers. A wrapper holds the handle (cPtr) of a native object that
// sbsua2JNI keeps; the fields live there, so every wrapper of one handle sees the same values.
package com.sb.sdk.sipmanager.sipstack;

class NativeObject {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    NativeObject() {
        this(sbsua2JNI.struct(), true);
    }

    protected NativeObject(long cPtr, boolean cMemoryOwn) {
        swigCPtr = cPtr;
        swigCMemOwn = cMemoryOwn;
    }

    protected static long getCPtr(NativeObject obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCMemOwn) {
            sbsua2JNI.free(swigCPtr);
        }
        swigCMemOwn = false;
        swigCPtr = 0;
    }

    @Override
    protected void finalize() {
        delete();
    }

    <T> T get(String field, T unset) {
        return sbsua2JNI.get(swigCPtr, field, unset);
    }

    void set(String field, Object value) {
        sbsua2JNI.put(swigCPtr, field, value);
    }
}
