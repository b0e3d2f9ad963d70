/*
 * Wraps a native vector of ints that lives outside the Java heap. Every method passes the stored
 * native address and this object to a matching static call on sbsua2JNI, which does the work.
 */
package com.sb.sdk.sipmanager.sipstack;

public class IntVector {
  /**
   * Address of the native vector. It is zero once delete has run, and later calls then pass zero.
   */
  private transient long swigCPtr;
  /**
   * When true, this wrapper frees the native vector. The public constructors set it to true; the
   * protected constructor takes it from the caller.
   */
  protected transient boolean swigCMemOwn;

  protected IntVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IntVector obj) {
    // A null wrapper maps to address zero instead of throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(int value) {
    sbsua2JNI.IntVector_add(swigCPtr, this, value);
  }

  public long capacity() {
    return sbsua2JNI.IntVector_capacity(swigCPtr, this);
  }

  public void clear() {
    sbsua2JNI.IntVector_clear(swigCPtr, this);
  }

  /**
   * Frees the native vector only if it is owned, then zeroes the address, so a second call or the
   * finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_IntVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public int get(int index) {
    return sbsua2JNI.IntVector_get(swigCPtr, this, index);
  }

  public boolean isEmpty() {
    return sbsua2JNI.IntVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    sbsua2JNI.IntVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, int value) {
    sbsua2JNI.IntVector_set(swigCPtr, this, index, value);
  }

  public long size() {
    return sbsua2JNI.IntVector_size(swigCPtr, this);
  }

  public IntVector() {
    this(sbsua2JNI.new_IntVector__SWIG_0(), true);
  }

  public IntVector(long n) {
    this(sbsua2JNI.new_IntVector__SWIG_1(n), true);
  }

}
