/*
 * Wraps a native vector of CodecInfo entries through sbsua2JNI, using the same address and
 * ownership fields as the other vector wrappers. Elements read back are non-owning views, and a
 * zero address from the native side is returned as null.
 */
package com.sb.sdk.sipmanager.sipstack;

public class CodecInfoVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CodecInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CodecInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(CodecInfo x) {
    sbsua2JNI.CodecInfoVector_add(swigCPtr, this, CodecInfo.getCPtr(x), x);
  }

  public long capacity() {
    return sbsua2JNI.CodecInfoVector_capacity(swigCPtr, this);
  }

  public void clear() {
    sbsua2JNI.CodecInfoVector_clear(swigCPtr, this);
  }

  /**
   * Synchronized and guarded by the zero check, so the native vector is freed at most once even if
   * delete and finalize both run.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_CodecInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public CodecInfo get(int index) {
    long cPtr = sbsua2JNI.CodecInfoVector_get(swigCPtr, this, index);
    // A zero address comes back as null instead of a wrapper; any other address is wrapped with
    // ownership false, so the vector keeps responsibility for that memory.
    return (cPtr == 0) ? null : new CodecInfo(cPtr, false);
  }

  public boolean isEmpty() {
    return sbsua2JNI.CodecInfoVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    sbsua2JNI.CodecInfoVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, CodecInfo val) {
    sbsua2JNI.CodecInfoVector_set(swigCPtr, this, index, CodecInfo.getCPtr(val), val);
  }

  public long size() {
    return sbsua2JNI.CodecInfoVector_size(swigCPtr, this);
  }

  /**
   * The new native vector is owned by this wrapper, so delete or finalize releases it.
   */
  public CodecInfoVector() {
    this(sbsua2JNI.new_CodecInfoVector__SWIG_0(), true);
  }

  public CodecInfoVector(long n) {
    this(sbsua2JNI.new_CodecInfoVector__SWIG_1(n), true);
  }

}
