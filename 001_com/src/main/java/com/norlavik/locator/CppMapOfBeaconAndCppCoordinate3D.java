/*
 * Java handle on a native map from Beacon keys to Coordinate3D values. Each operation forwards
 * this map's address plus the key's and value's addresses to a native call, and a null Beacon or
 * value is passed as address 0. Handles from the public constructors, empty or copied from another
 * map, own their native map, and delete or finalize frees it at most once.
 */
package com.norlavik.locator;

public class CppMapOfBeaconAndCppCoordinate3D {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppMapOfBeaconAndCppCoordinate3D(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppMapOfBeaconAndCppCoordinate3D obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppMapOfBeaconAndCppCoordinate3D(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppMapOfBeaconAndCppCoordinate3D)
	      return ((CppMapOfBeaconAndCppCoordinate3D) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppMapOfBeaconAndCppCoordinate3D() {
	    this(indoorslocatorJNI.new_CppMapOfBeaconAndCppCoordinate3D__SWIG_0(), true);
	  }
	
	  public CppMapOfBeaconAndCppCoordinate3D(CppMapOfBeaconAndCppCoordinate3D other) {
	    // Passing other as well as its address keeps it reachable during the native copy, so its
	    // finalizer cannot free the source map while the call runs.
	    this(indoorslocatorJNI.new_CppMapOfBeaconAndCppCoordinate3D__SWIG_1(CppMapOfBeaconAndCppCoordinate3D.getCPtr(other), other), true);
	  }
	
	  public long size() {
	    return indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_size(swigCPtr, this);
	  }
	
	  public boolean empty() {
	    return indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_empty(swigCPtr, this);
	  }
	
	  public void clear() {
	    indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_clear(swigCPtr, this);
	  }
	
	  public Coordinate3D get(Beacon key) {
	    // The returned Coordinate3D is built with ownership false, so deleting it or letting it be
	    // finalized leaves the native coordinate in place.
	    return new Coordinate3D(indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_get(swigCPtr, this, Beacon.getCPtr(key), key), false);
	  }
	
	  public void set(Beacon key, Coordinate3D x) {
	    indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_set(swigCPtr, this, Beacon.getCPtr(key), key, Coordinate3D.getCPtr(x), x);
	  }
	
	  public void del(Beacon key) {
	    indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_del(swigCPtr, this, Beacon.getCPtr(key), key);
	  }
	
	  public boolean has_key(Beacon key) {
	    return indoorslocatorJNI.CppMapOfBeaconAndCppCoordinate3D_has_key(swigCPtr, this, Beacon.getCPtr(key), key);
	  }
	
	}
