/*
 * Exposes the type of a native media object by converting the native code into an sbmedia_type.
 */
package com.sb.sdk.sipmanager.sipstack;

public class Media {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Media(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Media obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees the native object only if this wrapper owns it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_Media(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public sbmedia_type getType() {
    // swigToEnum maps the native int onto the sbmedia_type constant.
    return sbmedia_type.swigToEnum(sbsua2JNI.Media_getType(swigCPtr, this));
  }

}
