/*
 * Exposes static geographic conversions between local planar offsets (Coordinate2D), global
 * positions (GlobalLocation) and map pixel positions (Coordinate3D), each forwarding to a matching
 * indoorslocatorJNI function. Every argument is passed both as its handle from getCPtr and as the
 * Java object. Every object result is wrapped with ownership set, so the caller's new wrapper
 * frees the native result on delete or finalization. The instance side holds only a handle and an
 * ownership flag, and delete frees the native instance at most once before zeroing the handle.
 */
package com.norlavik.locator;

public class GeoLocationUtil {
  /**
   * Native handle passed to every indoorslocatorJNI call; 0 means no object or already released.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only drops the handle.
   */
  protected boolean swigCMemOwn;
  
  protected GeoLocationUtil(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to handle 0, so a null argument reaches the native call as 0.
   */
  protected static long getCPtr(GeoLocationUtil obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Repeat calls, including the one from finalize, do nothing because the handle is zeroed after
   * the first call. The ownership flag is cleared before delete_GeoLocationUtil so the native
   * object is never freed twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_GeoLocationUtil(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Identity is the native handle, so two wrappers around the same native object are equal; after
   * delete every wrapper of this type holds 0, and so all of them compare equal.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof GeoLocationUtil)
      equal = ((GeoLocationUtil)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  /**
   * Keeps only the low 32 bits of the handle; equal handles still give equal hashes, which keeps
   * this consistent with equals.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public static Coordinate2D toDistanceBearing(Coordinate2D location) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDistanceBearing(Coordinate2D.getCPtr(location), location), true);
  }
  
  public static Coordinate2D toDeltaEastNorth(Coordinate2D location) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDeltaEastNorth(Coordinate2D.getCPtr(location), location), true);
  }
  
  public static Coordinate2D getRadiiOfCurvature(double lat) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_getRadiiOfCurvature(lat), true);
  }
  
  public static GlobalLocation transformFlat(GlobalLocation origin, Coordinate2D location) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformFlat(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(location), location), true);
  }
  
  public static GlobalLocation transformSphere(GlobalLocation origin, Coordinate2D location) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformSphere(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(location), location), true);
  }
  
  public static GlobalLocation transformCosine(GlobalLocation origin, Coordinate2D location) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformCosine(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(location), location), true);
  }
  
  public static Coordinate2D retransformFlat(GlobalLocation origin, GlobalLocation location, boolean includeAltitude) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_retransformFlat(GlobalLocation.getCPtr(origin), origin, GlobalLocation.getCPtr(location), location, includeAltitude), true);
  }
  
  /**
   * The two-argument overload calls a separate native entry point that receives no altitude flag
   * at all.
   */
  public static Coordinate2D distanceFlat(GlobalLocation location1, GlobalLocation location2) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_0(GlobalLocation.getCPtr(location1), location1, GlobalLocation.getCPtr(location2), location2), true);
  }
  
  public static Coordinate2D distanceFlat(GlobalLocation location1, GlobalLocation location2, boolean includeAltitude) {
    return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_1(GlobalLocation.getCPtr(location1), location1, GlobalLocation.getCPtr(location2), location2, includeAltitude), true);
  }
  
  /**
   * Unlike distanceFlat, which returns a Coordinate2D, the haversine and cosine forms return a
   * single double straight from the native call.
   */
  public static double distanceHaversine(GlobalLocation location1, GlobalLocation location2) {
    return indoorslocatorJNI.GeoLocationUtil_distanceHaversine(GlobalLocation.getCPtr(location1), location1, GlobalLocation.getCPtr(location2), location2);
  }
  
  public static double distanceCosine(GlobalLocation location1, GlobalLocation location2) {
    return indoorslocatorJNI.GeoLocationUtil_distanceCosine(GlobalLocation.getCPtr(location1), location1, GlobalLocation.getCPtr(location2), location2);
  }
  
  /**
   * Map width and height are ints and zoom is a float; all three go unchanged to the native call
   * along with the location and origin handles.
   */
  public static GlobalLocation toGlobalLocation(Coordinate3D location, GlobalLocation origin, int mapWidth, int mapHeight, float zoom) {
    return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_toGlobalLocation(Coordinate3D.getCPtr(location), location, GlobalLocation.getCPtr(origin), origin, mapWidth, mapHeight, zoom), true);
  }
  
  public static double toRadians(double deg) {
    return indoorslocatorJNI.GeoLocationUtil_toRadians(deg);
  }
  
  public static double toDegrees(double rad) {
    return indoorslocatorJNI.GeoLocationUtil_toDegrees(rad);
  }
  
  /**
   * Creates and owns a native instance, although every conversion above is static and needs no
   * instance.
   */
  public GeoLocationUtil() {
    this(indoorslocatorJNI.new_GeoLocationUtil(), true);
  }
  
}
