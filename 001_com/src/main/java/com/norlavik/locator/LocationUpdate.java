/*
 * Wraps a native location record holding a position, per-axis error, a timestamp, zone lists and a
 * validity flag, all read back through native getters. Three constructors build an owned native
 * record: one with accuracies, one without, and one copying another update.
 */
package com.norlavik.locator;

/**
 * The indoorsLocator returns to an interested observer a location coordinate.
 * The location update includes the current location and a timestamp.
 */
public class LocationUpdate {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected LocationUpdate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(LocationUpdate obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Runs at most once per record: ownership is cleared first, and cPtr is zeroed even for a
        // non-owning wrapper, so later delete() calls, including the finalizer's, do nothing.
        indoorslocatorJNI.delete_LocationUpdate(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationUpdate) {
      // Identity is the native address, so two wrappers over one record are equal, and every
      // deleted wrapper has cPtr 0 and so equals every other deleted one.
      return ((LocationUpdate) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return (int) cPtr;
  }

  public LocationUpdate(Coordinate3D coord, long timestamp, ZoneUpdate zones, double accuracyX, double accuracyY, double accuracyZ, boolean isValidPosition) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_0(Coordinate3D.getCPtr(coord), coord, timestamp, ZoneUpdate.getCPtr(zones), zones, accuracyX, accuracyY, accuracyZ, isValidPosition), true);
  }

  public LocationUpdate(Coordinate3D coord, long timestamp, ZoneUpdate zones, boolean isValidPosition) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_1(Coordinate3D.getCPtr(coord), coord, timestamp, ZoneUpdate.getCPtr(zones), zones, isValidPosition), true);
  }

  public LocationUpdate(LocationUpdate other) {
    // A null other is turned into address 0 by getCPtr before it reaches native code.
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_2(LocationUpdate.getCPtr(other), other), true);
  }

  public double getX() {
    return indoorslocatorJNI.LocationUpdate_getX(cPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.LocationUpdate_getY(cPtr, this);
  }

  public double getZ() {
    return indoorslocatorJNI.LocationUpdate_getZ(cPtr, this);
  }

  public double getErrorX() {
    return indoorslocatorJNI.LocationUpdate_getErrorX(cPtr, this);
  }

  public double getErrorY() {
    return indoorslocatorJNI.LocationUpdate_getErrorY(cPtr, this);
  }

  public double getErrorZ() {
    return indoorslocatorJNI.LocationUpdate_getErrorZ(cPtr, this);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.LocationUpdate_getTimestamp(cPtr, this);
  }

  public CppVectorOfStrings getNewZones() {
    // Passes ownership true for the vector wrapper, whereas InputManager.getSettings and
    // Locator.getParameters pass false for their map wrappers.
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getNewZones(cPtr, this), true);
  }

  public CppVectorOfStrings getCurrentZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getCurrentZones(cPtr, this), true);
  }

  public CppVectorOfStrings getLeftZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getLeftZones(cPtr, this), true);
  }

  public boolean isValidPosition() {
    return indoorslocatorJNI.LocationUpdate_isValidPosition(cPtr, this);
  }

}
