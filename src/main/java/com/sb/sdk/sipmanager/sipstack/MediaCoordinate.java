/*
 * Wraps an x/y pair of ints kept outside the Java heap and reached through the long handle in
 * swigCPtr, with each accessor passing that handle to sbsua2JNI. A wrapper made by the public
 * constructor owns its object and frees it once, through delete() or finalization, after which the
 * handle is zero.
 */
package com.sb.sdk.sipmanager.sipstack;

public class MediaCoordinate {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
  
    /**
     * cMemoryOwn decides whether delete() frees the object; false makes this wrapper a view of an
     * object owned elsewhere.
     */
    protected MediaCoordinate(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
  
    protected static long getCPtr(MediaCoordinate obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
  
    /**
     * Ownership is cleared before the free call and the handle zeroed after, so a second call does
     * nothing.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          sbsua2JNI.delete_MediaCoordinate(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  
    @Override
    protected void finalize() {
      delete();
    }
  
    public int getX() {
      return sbsua2JNI.MediaCoordinate_x_get(swigCPtr, this);
    }
  
    public int getY() {
      return sbsua2JNI.MediaCoordinate_y_get(swigCPtr, this);
    }
  
    public void setX(int value) {
      sbsua2JNI.MediaCoordinate_x_set(swigCPtr, this, value);
    }
  
    public void setY(int value) {
      sbsua2JNI.MediaCoordinate_y_set(swigCPtr, this, value);
    }
  
    public MediaCoordinate() {
      this(sbsua2JNI.new_MediaCoordinate(), true);
    }
  
  }
