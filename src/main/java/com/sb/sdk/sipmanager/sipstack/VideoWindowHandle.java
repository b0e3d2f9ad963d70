/*
 * Wraps a native window-handle record with a handle field and a type field, each read and written
 * in native memory through sbsua2JNI. The public constructor allocates and owns the record, which
 * delete or finalize releases.
 */
package com.sb.sdk.sipmanager.sipstack;

public class VideoWindowHandle {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected VideoWindowHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(VideoWindowHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_VideoWindowHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public WindowHandle getHandle() {
    long cPtr = sbsua2JNI.VideoWindowHandle_handle_get(swigCPtr, this);
    // A zero native pointer comes back as null. Otherwise the WindowHandle is built with ownership
    // false, so its delete frees nothing.
    return (cPtr == 0) ? null : new WindowHandle(cPtr, false);
  }

  public SWIGTYPE_p_sbmedia_vid_dev_hwnd_type getType() {
    return new SWIGTYPE_p_sbmedia_vid_dev_hwnd_type(sbsua2JNI.VideoWindowHandle_type_get(swigCPtr, this), true);
  }

  public void setHandle(WindowHandle value) {
    // Passing null stores a zero pointer, because getCPtr maps null to 0.
    sbsua2JNI.VideoWindowHandle_handle_set(swigCPtr, this, WindowHandle.getCPtr(value), value);
  }

  public void setType(SWIGTYPE_p_sbmedia_vid_dev_hwnd_type value) {
    sbsua2JNI.VideoWindowHandle_type_set(swigCPtr, this, SWIGTYPE_p_sbmedia_vid_dev_hwnd_type.getCPtr(value));
  }

  public VideoWindowHandle() {
    this(sbsua2JNI.new_VideoWindowHandle(), true);
  }
}
