/*
 * Wraps a native vector of VideoDevInfo entries that is reached only through the pointer in
 * swigCPtr, and every operation passes that pointer and this object to sbsua2JNI. Both public
 * constructors create the native vector and mark it as owned, so delete, whether called directly
 * or from finalize, frees it.
 */
package com.sb.sdk.sipmanager.sipstack;

public class VideoDevInfoVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoDevInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoDevInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void add(VideoDevInfo x) {
    sbsua2JNI.VideoDevInfoVector_add(swigCPtr, this, VideoDevInfo.getCPtr(x), x);
  }

  public long capacity() {
    return sbsua2JNI.VideoDevInfoVector_capacity(swigCPtr, this);
  }

  public void clear() {
    sbsua2JNI.VideoDevInfoVector_clear(swigCPtr, this);
  }

  /**
   * Clearing swigCMemOwn before the native free and then zeroing swigCPtr turns any later call
   * into a no-op, such as finalize after an explicit delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_VideoDevInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public VideoDevInfo get(int n) {
    long cPtr = sbsua2JNI.VideoDevInfoVector_get(swigCPtr, this, n);
    // The element is wrapped with ownership false, so calling delete on it frees nothing.
    return (cPtr == 0) ? null : new VideoDevInfo(cPtr, false);
  }

  public boolean isEmpty() {
    return sbsua2JNI.VideoDevInfoVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    sbsua2JNI.VideoDevInfoVector_reserve(swigCPtr, this, n);
  }

  public void set(int n, VideoDevInfo x) {
    sbsua2JNI.VideoDevInfoVector_set(swigCPtr, this, n, VideoDevInfo.getCPtr(x), x);
  }

  public long size() {
    return sbsua2JNI.VideoDevInfoVector_size(swigCPtr, this);
  }
  
  public VideoDevInfoVector() {
    this(sbsua2JNI.new_VideoDevInfoVector__SWIG_0(), true);
  }

  public VideoDevInfoVector(long n) {
    this(sbsua2JNI.new_VideoDevInfoVector__SWIG_1(n), true);
  }

}
