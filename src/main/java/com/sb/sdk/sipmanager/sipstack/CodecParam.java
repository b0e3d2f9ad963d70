/*
 * Wraps a native codec parameter made of an info part and a setting part. Getters return
 * non-owning wrappers over those parts, and setters pass the given wrapper's native address to
 * sbsua2JNI.
 */
package com.sb.sdk.sipmanager.sipstack;

/**
 * Codec parameters.
 */
 
public class CodecParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CodecParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CodecParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Only an owning wrapper frees native memory; afterwards the address is zeroed, so later calls
   * do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_CodecParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Returns null when the native side gives address 0; otherwise the wrapper does not own the
   * memory it points to.
   */
  public CodecParamInfo getInfo() {
    long cPtr = sbsua2JNI.CodecParam_info_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CodecParamInfo(cPtr, false);
  }

  public CodecParamSetting getSetting() {
    long cPtr = sbsua2JNI.CodecParam_setting_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CodecParamSetting(cPtr, false);
  }

  /**
   * getCPtr turns a null value into address 0 before the native call.
   */
  public void setInfo(CodecParamInfo value) {
    sbsua2JNI.CodecParam_info_set(swigCPtr, this, CodecParamInfo.getCPtr(value), value);
  }

  public void setSetting(CodecParamSetting value) {
    sbsua2JNI.CodecParam_setting_set(swigCPtr, this, CodecParamSetting.getCPtr(value), value);
  }

  /**
   * Creates a new native object that this wrapper owns and frees on delete.
   */
  public CodecParam() {
    this(sbsua2JNI.new_CodecParam(), true);
  }

}
