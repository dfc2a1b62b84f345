/*
 * Java handle over a native three-dimensional coordinate on the CppCoordinateND_3 base, with x, y
 * and z read from native code. IndoorsCoordinateUtil builds one from a building coordinate before
 * converting it to a geographic location.
 */
package com.norlavik.locator;

public class Coordinate3D extends CppCoordinateND_3 {
  private long cPtr;

  protected Coordinate3D(long cPtr, boolean cMemoryOwn) {
    super(indoorslocatorJNI.Coordinate3D_SWIGUpcast(cPtr), cMemoryOwn);
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Coordinate3D obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Clears the shared ownership flag before the native free and before super.delete, so the base
   * class receives it already false.
   */
  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Coordinate3D(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Coordinate3D) {
      Coordinate3D other = (Coordinate3D)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  public Coordinate3D() {
    this(indoorslocatorJNI.new_Coordinate3D__SWIG_0(), true);
  }

  public Coordinate3D(double x, double y, double z) {
    this(indoorslocatorJNI.new_Coordinate3D__SWIG_1(x, y, z), true);
  }

  /**
   * Chosen only when the argument's static type is Coordinate3D. It compares in native code,
   * whereas equals(Object) compares addresses.
   */
  public boolean equals(Coordinate3D other) {
    return indoorslocatorJNI.Coordinate3D_equals(cPtr, this, Coordinate3D.getCPtr(other), other);
  }

  public double getX() {
    return indoorslocatorJNI.Coordinate3D_getX(cPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.Coordinate3D_getY(cPtr, this);
  }

  public double getZ() {
    return indoorslocatorJNI.Coordinate3D_getZ(cPtr, this);
  }

}
