/*
 * Wraps a native parameter record that carries just a call id, and its getter and setter forward
 * to sbsua2JNI with the stored address.
 */
package com.sb.sdk.sipmanager.sipstack;

public class OnZrtpUpdateTransportParam {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OnZrtpUpdateTransportParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields 0 for null, so a missing wrapper reaches native code as address 0 rather than throwing.
   */
  protected static long getCPtr(OnZrtpUpdateTransportParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_OnZrtpUpdateTransportParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Lets the garbage collector release an owned record that was never deleted explicitly. The
   * checks in delete make this harmless after an explicit call.
   */
  @Override
  protected void finalize() {
    delete();
  }

  public int getCallId() {
    return sbsua2JNI.OnZrtpUpdateTransportParam_callId_get(swigCPtr, this);
  }

  public void setCallId(int value) {
    sbsua2JNI.OnZrtpUpdateTransportParam_callId_set(swigCPtr, this, value);
  }

  public OnZrtpUpdateTransportParam() {
    this(sbsua2JNI.new_OnZrtpUpdateTransportParam(), true);
  }

}
