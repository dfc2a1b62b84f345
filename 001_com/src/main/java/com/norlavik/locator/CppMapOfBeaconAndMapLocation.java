/*
 * Java handle on a native map from Beacon keys to MapLocation values. Keys and values cross to
 * native calls as their addresses, with null sent as 0. Both public constructors, empty or copying
 * another map, give a handle that owns its native map and frees it at most once through delete or
 * finalize.
 */
package com.norlavik.locator;

public class CppMapOfBeaconAndMapLocation {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppMapOfBeaconAndMapLocation(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppMapOfBeaconAndMapLocation obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppMapOfBeaconAndMapLocation(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  /**
	   * True only for handles on the same native address, so two maps holding the same entries at
	   * different addresses are unequal.
	   */
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppMapOfBeaconAndMapLocation)
	      return ((CppMapOfBeaconAndMapLocation) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppMapOfBeaconAndMapLocation() {
	    this(indoorslocatorJNI.new_CppMapOfBeaconAndMapLocation__SWIG_0(), true);
	  }
	
	  public CppMapOfBeaconAndMapLocation(CppMapOfBeaconAndMapLocation other) {
	    // Handing other to the native call alongside its address keeps it reachable until the copy
	    // finishes.
	    this(indoorslocatorJNI.new_CppMapOfBeaconAndMapLocation__SWIG_1(CppMapOfBeaconAndMapLocation.getCPtr(other), other), true);
	  }
	
	  public long size() {
	    return indoorslocatorJNI.CppMapOfBeaconAndMapLocation_size(swigCPtr, this);
	  }
	
	  public boolean empty() {
	    return indoorslocatorJNI.CppMapOfBeaconAndMapLocation_empty(swigCPtr, this);
	  }
	
	  public void clear() {
	    indoorslocatorJNI.CppMapOfBeaconAndMapLocation_clear(swigCPtr, this);
	  }
	
	  public MapLocation get(Beacon key) {
	    // The MapLocation wrapper is created without ownership, so deleting it does not free the
	    // native object it points to.
	    return new MapLocation(indoorslocatorJNI.CppMapOfBeaconAndMapLocation_get(swigCPtr, this, Beacon.getCPtr(key), key), false);
	  }
	
	  public void set(Beacon key, MapLocation x) {
	    indoorslocatorJNI.CppMapOfBeaconAndMapLocation_set(swigCPtr, this, Beacon.getCPtr(key), key, MapLocation.getCPtr(x), x);
	  }
	
	  public void del(Beacon key) {
	    indoorslocatorJNI.CppMapOfBeaconAndMapLocation_del(swigCPtr, this, Beacon.getCPtr(key), key);
	  }
	
	  public boolean has_key(Beacon key) {
	    return indoorslocatorJNI.CppMapOfBeaconAndMapLocation_has_key(swigCPtr, this, Beacon.getCPtr(key), key);
	  }
	
	}
