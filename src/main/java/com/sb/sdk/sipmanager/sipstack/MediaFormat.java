/*
 * Holds a media format as an id and a sbmedia_type, kept outside the Java heap behind a long
 * handle and read or written through sbsua2JNI calls. Only wrappers created with ownership free
 * that object, and delete() lets that happen once.
 */
package com.sb.sdk.sipmanager.sipstack;

public class MediaFormat {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
  
    protected MediaFormat(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
  
    protected static long getCPtr(MediaFormat obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
  
    /**
     * Clearing swigCMemOwn first means a later finalize after an explicit delete skips the free
     * call.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          sbsua2JNI.delete_MediaFormat(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  
    @Override
    protected void finalize() {
      delete();
    }
  
    public long getId() {
      return sbsua2JNI.MediaFormat_id_get(swigCPtr, this);
    }
  
    public sbmedia_type getType() {
      // The int from the native side is turned into the enum by swigToEnum.
      return sbmedia_type.swigToEnum(sbsua2JNI.MediaFormat_type_get(swigCPtr, this));
    }
  
    public void setId(long value) {
      sbsua2JNI.MediaFormat_id_set(swigCPtr, this, value);
    }
  
    public void setType(sbmedia_type value) {
      // A null value throws NullPointerException here, before the field is touched.
      sbsua2JNI.MediaFormat_type_set(swigCPtr, this, value.swigValue());
    }
  
    public MediaFormat() {
      this(sbsua2JNI.new_MediaFormat(), true);
    }
  
  }
