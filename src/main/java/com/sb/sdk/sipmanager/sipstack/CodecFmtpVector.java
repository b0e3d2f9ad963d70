/*
 * Wraps a native vector of CodecFmtp entries through sbsua2JNI. The native address is kept in
 * swigCPtr, and swigCMemOwn records whether this wrapper must free it; each method forwards that
 * address to the native side.
 */
package com.sb.sdk.sipmanager.sipstack;

public class CodecFmtpVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CodecFmtpVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a null can be passed straight through to the native calls.
   */
  protected static long getCPtr(CodecFmtpVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(CodecFmtp x) {
    sbsua2JNI.CodecFmtpVector_add(swigCPtr, this, CodecFmtp.getCPtr(x), x);
  }

  public long capacity() {
    return sbsua2JNI.CodecFmtpVector_capacity(swigCPtr, this);
  }

  public void clear() {
    sbsua2JNI.CodecFmtpVector_clear(swigCPtr, this);
  }

  /**
   * Frees native memory only when this wrapper owns it, and clears the flag and the address first,
   * so a later call or finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_CodecFmtpVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * The element wrapper is built without ownership, so collecting it never frees memory that the
   * vector holds.
   */
  public CodecFmtp get(int index) {
    return new CodecFmtp(sbsua2JNI.CodecFmtpVector_get(swigCPtr, this, index), false);
  }

  public boolean isEmpty() {
    return sbsua2JNI.CodecFmtpVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    sbsua2JNI.CodecFmtpVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, CodecFmtp val) {
    sbsua2JNI.CodecFmtpVector_set(swigCPtr, this, index, CodecFmtp.getCPtr(val), val);
  }

  public long size() {
    return sbsua2JNI.CodecFmtpVector_size(swigCPtr, this);
  }

  public CodecFmtpVector() {
    this(sbsua2JNI.new_CodecFmtpVector__SWIG_0(), true);
  }

  public CodecFmtpVector(long n) {
    this(sbsua2JNI.new_CodecFmtpVector__SWIG_1(n), true);
  }

}
