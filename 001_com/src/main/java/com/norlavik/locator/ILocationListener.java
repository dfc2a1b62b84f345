/*
 * Wraps a native location listener through indoorslocatorJNI whose update method passes a
 * LocationUpdate as both its native address and its Java object. The public constructor creates
 * the native listener owned by Java and connects this instance, so native code can call an
 * overriding update. delete, also reached from finalize and swigDirectorDisconnect, frees the
 * native object only while the flag says Java owns it.
 */
package com.norlavik.locator;

public class ILocationListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ILocationListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ILocationListener obj) {
    // Passing null gives 0, so a null listener is sent as address 0.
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
        indoorslocatorJNI.delete_ILocationListener(nativePointer);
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
    indoorslocatorJNI.ILocationListener_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ILocationListener_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ILocationListener) {
      ILocationListener that = (ILocationListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void update(LocationUpdate locationUpdate) {
    indoorslocatorJNI.ILocationListener_update(nativePointer, this, LocationUpdate.getCPtr(locationUpdate), locationUpdate);
  }

  public ILocationListener() {
    this(indoorslocatorJNI.new_ILocationListener(), true);
    indoorslocatorJNI.ILocationListener_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
