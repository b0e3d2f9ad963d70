/*
 * Exposes an event record with a type enum, a MediaEventData payload and an untyped pointer, each
 * read and written through sbsua2JNI using this wrapper's handle. Getters wrap returned handles
 * with ownership false, so deleting such a view only clears its own handle and never frees the
 * data it points to.
 */
package com.sb.sdk.sipmanager.sipstack;

public class MediaEvent {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
  
    protected MediaEvent(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
  
    protected static long getCPtr(MediaEvent obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
  
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          sbsua2JNI.delete_MediaEvent(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
  
    @Override
    protected void finalize() {
      delete();
    }
  
    public MediaEventData getData() {
      long cPtr = sbsua2JNI.MediaEvent_data_get(swigCPtr, this);
      // A zero handle maps to null, never to an empty wrapper.
      return (cPtr == 0) ? null : new MediaEventData(cPtr, false);
    }
  
    public SWIGTYPE_p_void getSbMediaEvent() {
      long cPtr = sbsua2JNI.MediaEvent_sbMediaEvent_get(swigCPtr, this);
      return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
    }
  
    public sbmedia_event_type getType() {
      // The stored int is mapped back to the enum by swigToEnum, the reverse of the swigValue()
      // call used in setType.
      return sbmedia_event_type.swigToEnum(sbsua2JNI.MediaEvent_type_get(swigCPtr, this));
    }
  
    public void setData(MediaEventData value) {
      // getCPtr turns a null value into a zero handle, so null can be stored here.
      sbsua2JNI.MediaEvent_data_set(swigCPtr, this, MediaEventData.getCPtr(value), value);
    }
  
    public void setSbMediaEvent(SWIGTYPE_p_void value) {
      sbsua2JNI.MediaEvent_sbMediaEvent_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
    }
  
    public void setType(sbmedia_event_type value) {
      // value must not be null, since swigValue() is called on it before any native call.
      sbsua2JNI.MediaEvent_type_set(swigCPtr, this, value.swigValue());
    }
  
    /**
     * Owning constructor: this wrapper frees the new event when delete() runs.
     */
    public MediaEvent() {
      this(sbsua2JNI.new_MediaEvent(), true);
    }
  
  }
