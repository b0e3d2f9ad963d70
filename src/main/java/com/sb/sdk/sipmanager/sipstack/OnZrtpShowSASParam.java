/*
 * Wraps a native parameter record with an integer call id, a string sas and an integer verified
 * field, and each accessor passes the stored address and this wrapper to sbsua2JNI. Only records
 * made by the public constructor, or passed in with cMemoryOwn true, are released by delete.
 */
package com.sb.sdk.sipmanager.sipstack;

public class OnZrtpShowSASParam {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OnZrtpShowSASParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnZrtpShowSASParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so that finalize and an explicit call cannot both release the record. After the
   * first call swigCPtr is 0, and any later call returns at once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_OnZrtpShowSASParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getCallId() {
    return sbsua2JNI.OnZrtpShowSASParam_callId_get(swigCPtr, this);
  }

  public String getSas() {
    return sbsua2JNI.OnZrtpShowSASParam_sas_get(swigCPtr, this);
  }

  public int getVerified() {
    return sbsua2JNI.OnZrtpShowSASParam_verified_get(swigCPtr, this);
  }

  public void setCallId(int value) {
    sbsua2JNI.OnZrtpShowSASParam_callId_set(swigCPtr, this, value);
  }

  public void setSas(String value) {
    sbsua2JNI.OnZrtpShowSASParam_sas_set(swigCPtr, this, value);
  }

  public void setVerified(int value) {
    sbsua2JNI.OnZrtpShowSASParam_verified_set(swigCPtr, this, value);
  }

  public OnZrtpShowSASParam() {
    this(sbsua2JNI.new_OnZrtpShowSASParam(), true);
  }

}
