/*
 * Holds a position as x, y and z coordinates, per-axis error values, a timestamp and an accuracy,
 * all kept in a native object at nativePtr. Every getter and setter reads or writes that object
 * through indoorslocatorJNI, and no Java fields hold the values. Constructors create an owned
 * native object, either from numbers or from a Coordinate3D, and toCoord3D converts the other way.
 */
package com.norlavik.locator;

public class MapLocation {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected MapLocation(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  /**
   * Returns 0 for null, so a missing MapLocation is passed to native calls as address 0.
   */
  protected static long getCPtr(MapLocation obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only when this wrapper owns it, then zeroes the address so that
   * repeated calls and finalize do nothing.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_MapLocation(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof MapLocation) {
      return ((MapLocation) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  /**
   * Keeps only the low 32 bits of the address: 0x100000010 and 0x10 both hash to 16.
   */
  public int hashCode() {
    return (int) nativePtr;
  }

  public void setX(double value) {
    indoorslocatorJNI.MapLocation_x_set(nativePtr, this, value);
  }

  public double getX() {
    return indoorslocatorJNI.MapLocation_x_get(nativePtr, this);
  }

  public void setY(double value) {
    indoorslocatorJNI.MapLocation_y_set(nativePtr, this, value);
  }

  public double getY() {
    return indoorslocatorJNI.MapLocation_y_get(nativePtr, this);
  }

  public void setZ(double value) {
    indoorslocatorJNI.MapLocation_z_set(nativePtr, this, value);
  }

  public double getZ() {
    return indoorslocatorJNI.MapLocation_z_get(nativePtr, this);
  }

  public void setX_error(double value) {
    indoorslocatorJNI.MapLocation_x_error_set(nativePtr, this, value);
  }

  public double getX_error() {
    return indoorslocatorJNI.MapLocation_x_error_get(nativePtr, this);
  }

  public void setY_error(double value) {
    indoorslocatorJNI.MapLocation_y_error_set(nativePtr, this, value);
  }

  public double getY_error() {
    return indoorslocatorJNI.MapLocation_y_error_get(nativePtr, this);
  }

  public void setZ_error(double value) {
    indoorslocatorJNI.MapLocation_z_error_set(nativePtr, this, value);
  }

  public double getZ_error() {
    return indoorslocatorJNI.MapLocation_z_error_get(nativePtr, this);
  }

  public void setTimestamp(long value) {
    indoorslocatorJNI.MapLocation_timestamp_set(nativePtr, this, value);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.MapLocation_timestamp_get(nativePtr, this);
  }

  public void setAccuracy(double value) {
    indoorslocatorJNI.MapLocation_accuracy_set(nativePtr, this, value);
  }

  public double getAccuracy() {
    return indoorslocatorJNI.MapLocation_accuracy_get(nativePtr, this);
  }

  public MapLocation() {
    this(indoorslocatorJNI.new_MapLocation__SWIG_0(), true);
  }

  /**
   * Sets accuracy along with the position and timestamp; the four-argument form below passes no
   * accuracy and uses a different native overload.
   */
  public MapLocation(double x, double y, double z, long timestamp, double accuracy) {
    this(indoorslocatorJNI.new_MapLocation__SWIG_1(x, y, z, timestamp, accuracy), true);
  }

  public MapLocation(double x, double y, double z, long timestamp) {
    this(indoorslocatorJNI.new_MapLocation__SWIG_2(x, y, z, timestamp), true);
  }

  /**
   * Takes c's address through getCPtr, so a null c is passed as address 0.
   */
  public MapLocation(Coordinate3D c) {
    this(indoorslocatorJNI.new_MapLocation__SWIG_3(Coordinate3D.getCPtr(c), c), true);
  }

  /**
   * Overloads equals(Object) rather than overriding it. A call whose argument has static type
   * MapLocation uses this native comparison, while an Object-typed argument compares addresses
   * only.
   */
  public boolean equals(MapLocation other) {
    return indoorslocatorJNI.MapLocation_equals(nativePtr, this, getCPtr(other), other);
  }

  /**
   * Wraps the returned address with ownership true, so the new Coordinate3D frees it on delete or
   * finalize.
   */
  public Coordinate3D toCoord3D() {
    return new Coordinate3D(indoorslocatorJNI.MapLocation_toCoord3D(nativePtr, this), true);
  }

}
