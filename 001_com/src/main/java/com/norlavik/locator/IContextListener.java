/*
 * Wraps a native context listener through indoorslocatorJNI whose update method reports, for one
 * ContextType, whether it is on and whether it is enabled. The no-argument constructor creates the
 * native object with Java owning it and then connects this instance, so native code can call
 * update on a Java subclass. swigReleaseOwnership and swigTakeOwnership set the local flag and
 * tell the native side, and that flag decides whether delete frees the native object.
 */
package com.norlavik.locator;

public class IContextListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected IContextListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(IContextListener obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IContextListener(nativePointer);
      }
      nativePointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IContextListener_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IContextListener_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof IContextListener) {
      IContextListener that = (IContextListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void update(ContextType type, boolean isOn, boolean isEnabled) {
    // type must be non-null, because it is sent as its integer swigValue.
    indoorslocatorJNI.IContextListener_update(nativePointer, this, type.swigValue(), isOn, isEnabled);
  }

  public IContextListener() {
    this(indoorslocatorJNI.new_IContextListener(), true);
    indoorslocatorJNI.IContextListener_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
