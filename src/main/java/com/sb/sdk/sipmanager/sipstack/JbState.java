/*
 * Holds jitter buffer figures (minimum and average delay, lost and discarded sizes) in a native
 * object. Each getter and setter passes the stored address to the matching sbsua2JNI call, and
 * delete or the finalizer releases the object.
 */
package com.sb.sdk.sipmanager.sipstack;

/**
 * Jitter buffer state information.
 */
public class JbState {
  /**
   * Native address. It is zeroed by delete, so it is non-zero only while the object is usable.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native object. Pass cMemoryOwn as false when another owner frees it, so
   * delete only drops the address.
   */
  protected JbState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JbState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized and guarded by the zero check, so an explicit call followed by finalize frees the
   * object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_JbState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public int getAvgDelaySize() {
    return sbsua2JNI.JbState_getAvgDelaySize(swigCPtr, this);
  }

  public int getDiscardSize() {
    return sbsua2JNI.JbState_getDiscardSize(swigCPtr, this);
  }

  public int getLostSize() {
    return sbsua2JNI.JbState_getLostSize(swigCPtr, this);
  }

  public int getMinDelaySize() {
    return sbsua2JNI.JbState_getMinDelaySize(swigCPtr, this);
  }

  public void setAvgDelaySize(int value) {
    sbsua2JNI.JbState_setAvgDelaySize(swigCPtr, this, value);
  }

  public void setDiscardSize(int value) {
    sbsua2JNI.JbState_setDiscardSize(swigCPtr, this, value);
  }

  public void setLostSize(int value) {
    sbsua2JNI.JbState_setLostSize(swigCPtr, this, value);
  }

  public void setMinDelaySize(int value) {
    sbsua2JNI.JbState_setMinDelaySize(swigCPtr, this, value);
  }

  public JbState() {
    this(sbsua2JNI.new_JbState(), true);
  }

}
