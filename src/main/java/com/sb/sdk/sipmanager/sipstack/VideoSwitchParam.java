/*
 * Wraps a native parameter record that holds one target id, and the accessors read and write that
 * field in native memory through sbsua2JNI without keeping a Java copy. The no-argument
 * constructor allocates the record and owns it, so delete frees it.
 */
package com.sb.sdk.sipmanager.sipstack;

public class VideoSwitchParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoSwitchParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoSwitchParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_VideoSwitchParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
  
  public int getTarget_id() {
	    return sbsua2JNI.VideoSwitchParam_target_id_get(swigCPtr, this);
	  }
  
  public void setTarget_id(int value) {
	    sbsua2JNI.VideoSwitchParam_target_id_set(swigCPtr, this, value);
	  }

  public VideoSwitchParam() {
    this(sbsua2JNI.new_VideoSwitchParam(), true);
  }

}
