/*
 * Java handle over a native two-dimensional coordinate, built on the CppCoordinateND_2 base
 * through an upcast address. x and y are read from native code. rotate and the polar and Cartesian
 * conversions each return a new Java-owned wrapper around the native result.
 */
package com.norlavik.locator;

public class Coordinate2D extends CppCoordinateND_2 {
  private long cPtr;

  protected Coordinate2D(long cPtr, boolean cMemoryOwn) {
    super(indoorslocatorJNI.Coordinate2D_SWIGUpcast(cPtr), cMemoryOwn);
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Coordinate2D obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The shared ownership flag is cleared before the native free and before super.delete, so the
   * base class receives it already false.
   */
  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Coordinate2D(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  /**
   * equals(Object) compares native addresses, while the overload below compares coordinates in
   * native code. Java picks the overload by the argument's static type, so the same Coordinate2D
   * passed as an Object can give a different answer.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Coordinate2D) {
      Coordinate2D other = (Coordinate2D)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  public Coordinate2D() {
    this(indoorslocatorJNI.new_Coordinate2D__SWIG_0(), true);
  }

  public Coordinate2D(double x, double y) {
    this(indoorslocatorJNI.new_Coordinate2D__SWIG_1(x, y), true);
  }

  public boolean equals(Coordinate2D other) {
    return indoorslocatorJNI.Coordinate2D_equals(cPtr, this, Coordinate2D.getCPtr(other), other);
  }

  public double getX() {
    return indoorslocatorJNI.Coordinate2D_getX(cPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.Coordinate2D_getY(cPtr, this);
  }

  public Coordinate2D rotate(double angleInRad) {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_rotate(cPtr, this, angleInRad), true);
  }

  public Coordinate2D toPolarCoordinate() {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_toPolarCoordinate(cPtr, this), true);
  }

  public Coordinate2D toCartesianCoordinate() {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_toCartesianCoordinate(cPtr, this), true);
  }

}
