/*
 * Wraps a native vector of CallMediaInfo items behind a handle and an ownership flag. Every method
 * forwards the handle to a sbsua2JNI call. The wrapper object itself goes along with the handle,
 * so it stays reachable while the native call runs. delete, called directly or from finalize,
 * frees the native vector at most once.
 */
package com.sb.sdk.sipmanager.sipstack;

public class CallMediaInfoVector {
  private transient long swigCPtr;
  /**
   * When true, delete frees the native vector. The public constructors set it; the protected one
   * takes it from the caller.
   */
  protected transient boolean swigCMemOwn;
  
  protected CallMediaInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to handle 0.
   */
  protected static long getCPtr(CallMediaInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void add(CallMediaInfo x) {
    sbsua2JNI.CallMediaInfoVector_add(swigCPtr, this, CallMediaInfo.getCPtr(x), x);
  }
  
  public long capacity() {
    return sbsua2JNI.CallMediaInfoVector_capacity(swigCPtr, this);
  }
  
  public void clear() {
    sbsua2JNI.CallMediaInfoVector_clear(swigCPtr, this);
  }
  
  /**
   * Clearing the flag before freeing and zeroing the handle afterwards make a second call, such as
   * from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_CallMediaInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public CallMediaInfo get(int index) {
    // The element wrapper is built with ownership false, so deleting it does not free the element.
    return new CallMediaInfo(sbsua2JNI.CallMediaInfoVector_get(swigCPtr, this, index), false);
  }
  
  public boolean isEmpty() {
    return sbsua2JNI.CallMediaInfoVector_isEmpty(swigCPtr, this);
  }
  
  public void reserve(long n) {
    sbsua2JNI.CallMediaInfoVector_reserve(swigCPtr, this, n);
  }
  
  public void set(int index, CallMediaInfo val) {
    sbsua2JNI.CallMediaInfoVector_set(swigCPtr, this, index, CallMediaInfo.getCPtr(val), val);
  }
  
  public long size() {
    return sbsua2JNI.CallMediaInfoVector_size(swigCPtr, this);
  }
  
  public CallMediaInfoVector() {
    this(sbsua2JNI.new_CallMediaInfoVector__SWIG_0(), true);
  }
  
  public CallMediaInfoVector(long n) {
    this(sbsua2JNI.new_CallMediaInfoVector__SWIG_1(n), true);
  }
  
}
