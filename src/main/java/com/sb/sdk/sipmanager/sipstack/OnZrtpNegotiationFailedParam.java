/*
 * Wraps a native parameter record that holds a call id, a severity and a sub code. The Java object
 * keeps only the record's address and an ownership flag. Every getter and setter passes that
 * address to sbsua2JNI to read or write a field. Records made by the public constructor are owned,
 * and delete releases them once, either when called directly or from finalize.
 */
package com.sb.sdk.sipmanager.sipstack;

public class OnZrtpNegotiationFailedParam {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OnZrtpNegotiationFailedParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so an absent object reaches native code as address 0 instead of
   * throwing.
   */
  protected static long getCPtr(OnZrtpNegotiationFailedParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Releases the native record only if this wrapper owns it. The flag is cleared before the native
   * call and the pointer is zeroed afterwards, so a second call from another thread or from
   * finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_OnZrtpNegotiationFailedParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getCallId() {
    return sbsua2JNI.OnZrtpNegotiationFailedParam_callId_get(swigCPtr, this);
  }

  public int getSeverity() {
    return sbsua2JNI.OnZrtpNegotiationFailedParam_severity_get(swigCPtr, this);
  }

  public int getSubCode() {
    return sbsua2JNI.OnZrtpNegotiationFailedParam_subCode_get(swigCPtr, this);
  }

  public void setCallId(int value) {
    sbsua2JNI.OnZrtpNegotiationFailedParam_callId_set(swigCPtr, this, value);
  }

  public void setSeverity(int value) {
    sbsua2JNI.OnZrtpNegotiationFailedParam_severity_set(swigCPtr, this, value);
  }

  public void setSubCode(int value) {
    sbsua2JNI.OnZrtpNegotiationFailedParam_subCode_set(swigCPtr, this, value);
  }

  public OnZrtpNegotiationFailedParam() {
    this(sbsua2JNI.new_OnZrtpNegotiationFailedParam(), true);
  }

}
