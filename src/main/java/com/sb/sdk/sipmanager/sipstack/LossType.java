/*
 * Keeps burst and random packet-loss counts in a native struct. The getters and setters read and
 * write its fields through sbsua2JNI using the stored address.
 */
package com.sb.sdk.sipmanager.sipstack;

/**
 * Number of packet losses and the type of the loss.
 */
public class LossType {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LossType(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LossType obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The owner flag is cleared before the native free, and the address is zeroed whether or not the
   * object was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_LossType(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * Reads the native burst field directly, so each call returns its current value.
   */
  public long getBurst() {
    return sbsua2JNI.LossType_burst_get(swigCPtr, this);
  }

  public long getRandom() {
    return sbsua2JNI.LossType_random_get(swigCPtr, this);
  }

  public void setBurst(long value) {
    sbsua2JNI.LossType_burst_set(swigCPtr, this, value);
  }

  public void setRandom(long value) {
    sbsua2JNI.LossType_random_set(swigCPtr, this, value);
  }

  public LossType() {
    this(sbsua2JNI.new_LossType(), true);
  }

}
