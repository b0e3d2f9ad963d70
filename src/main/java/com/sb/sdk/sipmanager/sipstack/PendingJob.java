/*
 * Wraps a native job object whose only action, execute, hands the stored address and the cleanup
 * flag to sbsua2JNI.
 */
package com.sb.sdk.sipmanager.sipstack;

public class PendingJob {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * This is the only constructor and it is protected, so instances come from package or subclass
   * code that sets ownership.
   */
  protected PendingJob(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PendingJob obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_PendingJob(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void execute(boolean cleanup) {
    sbsua2JNI.PendingJob_execute(swigCPtr, this, cleanup);
  }

  @Override
  protected void finalize() {
    delete();
  }

}
