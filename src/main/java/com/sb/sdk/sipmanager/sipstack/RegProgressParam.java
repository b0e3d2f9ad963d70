/*
 * Wraps a native parameter record with an integer code and a boolean isRegister field. Each field
 * is read and written through sbsua2JNI using the stored native address.
 */
package com.sb.sdk.sipmanager.sipstack;

public class RegProgressParam {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected RegProgressParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RegProgressParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the record through sbsua2JNI only when this wrapper owns it, then zeroes swigCPtr so
   * later calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_RegProgressParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getCode() {
    return sbsua2JNI.RegProgressParam_code_get(swigCPtr, this);
  }

  public boolean getIsRegister() {
    return sbsua2JNI.RegProgressParam_isRegister_get(swigCPtr, this);
  }

  public void setCode(int value) {
    sbsua2JNI.RegProgressParam_code_set(swigCPtr, this, value);
  }

  public void setIsRegister(boolean value) {
    sbsua2JNI.RegProgressParam_isRegister_set(swigCPtr, this, value);
  }

  /**
   * Allocates a new native record and takes ownership of it, so it is released on delete or
   * finalize.
   */
  public RegProgressParam() {
    this(sbsua2JNI.new_RegProgressParam(), true);
  }

}
