/*
 * Wraps a native position receiver through indoorslocatorJNI with start, update and stop calls.
 * onUpdate carries a Coordinate2D plus integer accuracy and accuracy_type values, and passes the
 * position as both its native address and its Java object. Constructing with no arguments creates
 * the native object owned by Java and connects this instance, so native code can reach overriding
 * subclasses. The ownership methods change which side frees it.
 */
package com.norlavik.locator;

public class IFrontendPositionReceiver {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected IFrontendPositionReceiver(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(IFrontendPositionReceiver obj) {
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
        indoorslocatorJNI.delete_IFrontendPositionReceiver(nativePointer);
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
    indoorslocatorJNI.IFrontendPositionReceiver_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IFrontendPositionReceiver_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof IFrontendPositionReceiver) {
      IFrontendPositionReceiver that = (IFrontendPositionReceiver) rhs;
      // Equality rests on the native address alone, so any two wrappers of the same receiver
      // match. Two deleted wrappers, both at 0, also compare equal.
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void onStart() {
    indoorslocatorJNI.IFrontendPositionReceiver_onStart(nativePointer, this);
  }

  public void onUpdate(Coordinate2D position, int accuracy, int accuracy_type) {
    indoorslocatorJNI.IFrontendPositionReceiver_onUpdate(nativePointer, this, Coordinate2D.getCPtr(position), position, accuracy, accuracy_type);
  }

  public void onStop() {
    indoorslocatorJNI.IFrontendPositionReceiver_onStop(nativePointer, this);
  }

  public IFrontendPositionReceiver() {
    this(indoorslocatorJNI.new_IFrontendPositionReceiver(), true);
    indoorslocatorJNI.IFrontendPositionReceiver_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
