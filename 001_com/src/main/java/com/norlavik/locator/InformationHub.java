/*
 * Wraps a native information hub built from an InputManager and lets Java code register two kinds
 * of listener with it: context listeners for a given ContextType, and orientation listeners. Each
 * call passes the listener as its native address plus the Java object. The public constructor
 * creates an owned native object, so delete() or finalize() frees it.
 */
package com.norlavik.locator;

public class InformationHub {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected InformationHub(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(InformationHub obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_InformationHub(cPointer);
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof InformationHub) {
      return ((InformationHub)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public InformationHub(InputManager inputManager) {
    // The InputManager is passed by native address, and a null manager becomes address 0.
    this(indoorslocatorJNI.new_InformationHub(InputManager.getCPtr(inputManager), inputManager), true);
  }

  public void registerContextListener(ContextType type, IContextListener listener) {
    // type.swigValue() is evaluated before the call, so a null type throws NullPointerException;
    // deregistration takes only the listener, with no type.
    indoorslocatorJNI.InformationHub_registerContextListener(cPointer, this, type.swigValue(), IContextListener.getCPtr(listener), listener);
  }

  public void deregisterContextListener(IContextListener listener) {
    indoorslocatorJNI.InformationHub_deregisterContextListener(cPointer, this, IContextListener.getCPtr(listener), listener);
  }

  public void registerOrientationListener(IOrientationListener listener) {
    indoorslocatorJNI.InformationHub_registerOrientationListener(cPointer, this, IOrientationListener.getCPtr(listener), listener);
  }

  public void deregisterOrientationListener(IOrientationListener listener) {
    indoorslocatorJNI.InformationHub_deregisterOrientationListener(cPointer, this, IOrientationListener.getCPtr(listener), listener);
  }

}
