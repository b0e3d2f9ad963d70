/*
 * Wraps a native object that can be loaded from or saved to a ContainerNode. Both directions pass
 * this object's address and the node's address to sbsua2JNI.
 */
package com.sb.sdk.sipmanager.sipstack;

public class PersistentObject {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  /**
   * This is the only constructor and it is protected, so subclasses or package code decide whether
   * the native object is owned.
   */
  protected PersistentObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersistentObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sbsua2JNI.delete_PersistentObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void readObject(ContainerNode node) {
    // ContainerNode.getCPtr turns a null node into address 0, and the node wrapper is passed as
    // well as its address.
    sbsua2JNI.PersistentObject_readObject(swigCPtr, this, ContainerNode.getCPtr(node), node);
  }

  public void writeObject(ContainerNode node) {
    sbsua2JNI.PersistentObject_writeObject(swigCPtr, this, ContainerNode.getCPtr(node), node);
  }

}
