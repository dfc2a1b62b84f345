/*
 * Wraps a native location update carrying a 3D position, a timestamp, per-axis error values and
 * zone changes. Three constructors build an owned native object from a position with or without
 * error values, or from another update. Every getter reads from the native object on each call.
 * The zone getters each return a freshly wrapped, owned string vector that the caller frees with
 * delete.
 */
package com.norlavik.locator;

public class LocationUpdate {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected LocationUpdate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(LocationUpdate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_LocationUpdate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof LocationUpdate)
      equal = ((LocationUpdate)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  /**
   * Error values are given per axis; the shorter overload below calls a different native
   * constructor that takes none.
   */
  public LocationUpdate(Coordinate3D location, long timestamp, ZoneUpdate zoneUpdate, double error_x, double error_y, double error_z) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_0(Coordinate3D.getCPtr(location), location, timestamp, ZoneUpdate.getCPtr(zoneUpdate), zoneUpdate, error_x, error_y, error_z), true);
  }
  
  public LocationUpdate(Coordinate3D location, long timestamp, ZoneUpdate zoneUpdate) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_1(Coordinate3D.getCPtr(location), location, timestamp, ZoneUpdate.getCPtr(zoneUpdate), zoneUpdate), true);
  }
  
  /**
   * The other update is passed by its handle, so a null other reaches the native constructor as 0.
   */
  public LocationUpdate(LocationUpdate other) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_2(LocationUpdate.getCPtr(other), other), true);
  }
  
  public double getX() {
    return indoorslocatorJNI.LocationUpdate_getX(swigCPtr, this);
  }
  
  public double getY() {
    return indoorslocatorJNI.LocationUpdate_getY(swigCPtr, this);
  }
  
  public double getZ() {
    return indoorslocatorJNI.LocationUpdate_getZ(swigCPtr, this);
  }
  
  public double getErrorX() {
    return indoorslocatorJNI.LocationUpdate_getErrorX(swigCPtr, this);
  }
  
  public double getErrorY() {
    return indoorslocatorJNI.LocationUpdate_getErrorY(swigCPtr, this);
  }
  
  public double getErrorZ() {
    return indoorslocatorJNI.LocationUpdate_getErrorZ(swigCPtr, this);
  }
  
  public long getTimestamp() {
    return indoorslocatorJNI.LocationUpdate_getTimestamp(swigCPtr, this);
  }
  
  /**
   * The new, current and left zone getters each return a separate wrapper per call, and each
   * wrapper owns its native vector, so repeated calls need repeated deletes or rely on
   * finalization.
   */
  public CppVectorOfStrings getNewZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getNewZones(swigCPtr, this), true);
  }
  
  public CppVectorOfStrings getCurrentZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getCurrentZones(swigCPtr, this), true);
  }
  
  public CppVectorOfStrings getLeftZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getLeftZones(swigCPtr, this), true);
  }
  
}
