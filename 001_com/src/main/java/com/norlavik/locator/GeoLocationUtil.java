/*
 * Static geographic conversions and distances computed on the native side. Each method unwraps its
 * Coordinate2D, Coordinate3D or GlobalLocation arguments to native pointers, calls the matching
 * indoorslocatorJNI function, and wraps any returned struct in a new Java object that owns it. The
 * double-returning methods hand back the native result directly. The static methods use no
 * instance data; the public constructor only creates and owns a native instance.
 */
package com.norlavik.locator;

public class GeoLocationUtil {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected GeoLocationUtil(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(GeoLocationUtil obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_GeoLocationUtil(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof GeoLocationUtil)
      equal = (((GeoLocationUtil)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public static Coordinate2D toDistanceBearing(Coordinate2D vec) {
    // The result is a fresh wrapper with ownership set, so the caller may delete it; a null vec is
    // passed on as pointer 0.
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDistanceBearing(Coordinate2D.getCPtr(vec), vec), true);
  }
  
  
  public static Coordinate2D toDeltaEastNorth(Coordinate2D vec) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDeltaEastNorth(Coordinate2D.getCPtr(vec), vec), true);
  }
  
  
  /**
   * Takes a plain latitude value, so no wrapped input is needed.
   */
  public static Coordinate2D getRadiiOfCurvature(double latpos) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_getRadiiOfCurvature(latpos), true);
  }
  
  
  public static GlobalLocation transformFlat(GlobalLocation p, Coordinate2D e_n) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformFlat(GlobalLocation.getCPtr(p), p, Coordinate2D.getCPtr(e_n), e_n), true);
  }
  
  
  public static GlobalLocation transformSphere(GlobalLocation p, Coordinate2D e_n) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformSphere(GlobalLocation.getCPtr(p), p, Coordinate2D.getCPtr(e_n), e_n), true);
  }
  
  
  public static GlobalLocation transformCosine(GlobalLocation p, Coordinate2D e_n) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformCosine(GlobalLocation.getCPtr(p), p, Coordinate2D.getCPtr(e_n), e_n), true);
  }
  
  
  public static Coordinate2D retransformFlat(GlobalLocation p1, GlobalLocation p2, boolean forence) {
    // Both locations go in as native pointers together with their Java objects, which stay
    // reachable for the call.
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_retransformFlat(GlobalLocation.getCPtr(p1), p1, GlobalLocation.getCPtr(p2), p2, forence), true);
  }
  
  
  public static Coordinate2D distanceFlat(GlobalLocation target, GlobalLocation source) {
    // The two overloads reach separate native entry points; this one omits the forence flag and
    // leaves its handling to the native side.
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_0(GlobalLocation.getCPtr(target), target, GlobalLocation.getCPtr(source), source), true);
  }
  
  
  public static Coordinate2D distanceFlat(GlobalLocation target, GlobalLocation source, boolean forence) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_1(GlobalLocation.getCPtr(target), target, GlobalLocation.getCPtr(source), source, forence), true);
  }
  
  
  public static double distanceHaversine(GlobalLocation start, GlobalLocation end) {
    // Returns a scalar rather than a wrapped Coordinate2D, unlike distanceFlat.
    return indoorslocatorJNI.GeoLocationUtil_distanceHaversine(GlobalLocation.getCPtr(start), start, GlobalLocation.getCPtr(end), end);
  }
  
  
  public static double distanceCosine(GlobalLocation target, GlobalLocation source) {
    return indoorslocatorJNI.GeoLocationUtil_distanceCosine(GlobalLocation.getCPtr(target), target, GlobalLocation.getCPtr(source), source);
  }
  
  
  public static GlobalLocation toGlobalLocation(Coordinate3D vec, GlobalLocation zero_long_lat, int latZoneNumber, int latZoneLetter, float accuracy) {
    // latZoneNumber and latZoneLetter are both ints and go to native code unchanged, together with
    // the float accuracy.
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_toGlobalLocation(Coordinate3D.getCPtr(vec), vec, GlobalLocation.getCPtr(zero_long_lat), zero_long_lat, latZoneNumber, latZoneLetter, accuracy), true);
  }
  
  
  public static Coordinate2D toBuildingCoordinate(GlobalLocation target, GlobalLocation origo, float rotation) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toBuildingCoordinate(GlobalLocation.getCPtr(target), target, GlobalLocation.getCPtr(origo), origo, rotation), true);
  }
  
  
  public static double toRadians(double degrees) {
    // The conversion runs in native code, one JNI call per value.
    return indoorslocatorJNI.GeoLocationUtil_toRadians(degrees);
  }
  
  
  public static double toDegrees(double radians) {
    return indoorslocatorJNI.GeoLocationUtil_toDegrees(radians);
  }
  
  
  public GeoLocationUtil() {
    // Creates an owned native instance, which none of the static methods need.
    this(indoorslocatorJNI.new_GeoLocationUtil(), true);
  }
  
  
}
