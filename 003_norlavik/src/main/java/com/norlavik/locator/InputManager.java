/*
 * Holds a handle to a native input manager and offers only its lifecycle: equality by handle, and
 * a delete that frees the native object once and only while owning.
 */
package com.norlavik.locator;

public class InputManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected InputManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(InputManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Wrappers returned by Locator.getInputManager are made without ownership, so delete on them
   * only zeroes the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_InputManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof InputManager)
      equal = ((InputManager)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
}
