/*
 * Wraps a native parameter record whose only field is a call id, which is read and written through
 * sbsua2JNI using the stored address.
 */
package com.sb.sdk.sipmanager.sipstack;

public class OnZrtpNotSupportedOtherParam {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * With cMemoryOwn false the wrapper only borrows the address, and delete then zeroes it without
   * asking sbsua2JNI to release the record.
   */
  protected OnZrtpNotSupportedOtherParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnZrtpNotSupportedOtherParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_OnZrtpNotSupportedOtherParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getCallId() {
    return sbsua2JNI.OnZrtpNotSupportedOtherParam_callId_get(swigCPtr, this);
  }

  public void setCallId(int value) {
    sbsua2JNI.OnZrtpNotSupportedOtherParam_callId_set(swigCPtr, this, value);
  }

  /**
   * Creates a fresh native record and claims ownership of it, so delete or finalize will release
   * it.
   */
  public OnZrtpNotSupportedOtherParam() {
    this(sbsua2JNI.new_OnZrtpNotSupportedOtherParam(), true);
  }

}
