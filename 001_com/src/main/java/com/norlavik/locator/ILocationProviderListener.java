/*
 * Wraps a native location-provider listener through indoorslocatorJNI, keeping its address and
 * whether Java must free it. Two updateLocation overloads forward either a GlobalLocation or a
 * MapLocation, each to its own native entry. notifyLocationStatus sends a LocationStatus as its
 * integer value. Only the protected constructor sets the address, so instances wrap a native
 * listener made elsewhere.
 */
package com.norlavik.locator;

public class ILocationProviderListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ILocationProviderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ILocationProviderListener obj) {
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
        indoorslocatorJNI.delete_ILocationProviderListener(nativePointer);
      }
      nativePointer = 0;
    }
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ILocationProviderListener) {
      ILocationProviderListener that = (ILocationProviderListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void updateLocation(GlobalLocation global) {
    indoorslocatorJNI.ILocationProviderListener_updateLocation__SWIG_0(nativePointer, this, GlobalLocation.getCPtr(global), global);
  }

  public void updateLocation(MapLocation map) {
    // Java picks the overload at compile time from the argument's declared type, so a null must be
    // cast to choose which native entry runs.
    indoorslocatorJNI.ILocationProviderListener_updateLocation__SWIG_1(nativePointer, this, MapLocation.getCPtr(map), map);
  }

  public void notifyLocationStatus(LocationStatus status) {
    indoorslocatorJNI.ILocationProviderListener_notifyLocationStatus(nativePointer, this, status.swigValue());
  }

}
