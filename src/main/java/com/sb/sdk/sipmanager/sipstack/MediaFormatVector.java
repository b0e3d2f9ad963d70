/*
 * Presents a list of MediaFormat records kept outside the Java heap, with each list operation
 * forwarded to sbsua2JNI together with the list's handle. Elements returned by get are non-owning
 * views, so deleting one leaves the list intact, while add and set pass the element's handle, or
 * zero when the element is null. Both public constructors create a list this wrapper owns and
 * frees on delete().
 */
package com.sb.sdk.sipmanager.sipstack;

public class MediaFormatVector {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
  
    /**
     * With cMemoryOwn false the wrapper only views a list owned elsewhere and delete() will not
     * free it.
     */
    protected MediaFormatVector(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
  
    protected static long getCPtr(MediaFormatVector obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
  
    public void add(MediaFormat x) {
      sbsua2JNI.MediaFormatVector_add(swigCPtr, this, MediaFormat.getCPtr(x), x);
    }
  
    public long capacity() {
      return sbsua2JNI.MediaFormatVector_capacity(swigCPtr, this);
    }
  
    public void clear() {
      sbsua2JNI.MediaFormatVector_clear(swigCPtr, this);
    }
  
    /**
     * Safe to call twice: the first call frees an owned list and zeroes the handle, the second
     * sees zero and returns.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          sbsua2JNI.delete_MediaFormatVector(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  
    @Override
    protected void finalize() {
      delete();
    }
  
    /**
     * Indexes are ints though size() returns a long; a zero handle from the call gives null
     * instead of a wrapper.
     */
    public MediaFormat get(int i) {
      long cPtr = sbsua2JNI.MediaFormatVector_get(swigCPtr, this, i);
      return (cPtr == 0) ? null : new MediaFormat(cPtr, false);
    }
  
    public boolean isEmpty() {
      return sbsua2JNI.MediaFormatVector_isEmpty(swigCPtr, this);
    }
  
    public void reserve(long n) {
      sbsua2JNI.MediaFormatVector_reserve(swigCPtr, this, n);
    }
  
    public void set(int i, MediaFormat val) {
      // getCPtr gives zero for a null val, and that zero handle is what reaches sbsua2JNI.
      sbsua2JNI.MediaFormatVector_set(swigCPtr, this, i, MediaFormat.getCPtr(val), val);
    }
  
    public long size() {
      return sbsua2JNI.MediaFormatVector_size(swigCPtr, this);
    }
  
    public MediaFormatVector() {
      this(sbsua2JNI.new_MediaFormatVector__SWIG_0(), true);
    }
  
    public MediaFormatVector(long n) {
      this(sbsua2JNI.new_MediaFormatVector__SWIG_1(n), true);
    }
  
  }
