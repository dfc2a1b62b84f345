/*
 * Java handle on a native growable list of Beacon objects, offering size, capacity and reserve
 * alongside add, get and set by index. Beacons cross to native calls as their addresses, with a
 * null Beacon sent as 0. Handles built by the public constructors own the native list and free it
 * at most once through delete or finalize.
 */
package com.norlavik.locator;

public class CppVectorOfBeacons {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppVectorOfBeacons(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppVectorOfBeacons obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppVectorOfBeacons(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppVectorOfBeacons)
	      return ((CppVectorOfBeacons) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppVectorOfBeacons() {
	    this(indoorslocatorJNI.new_CppVectorOfBeacons__SWIG_0(), true);
	  }
	
	  public CppVectorOfBeacons(long initialCapacity) {
	    this(indoorslocatorJNI.new_CppVectorOfBeacons__SWIG_1(initialCapacity), true);
	  }
	
	  public long size() {
	    return indoorslocatorJNI.CppVectorOfBeacons_size(swigCPtr, this);
	  }
	
	  public long capacity() {
	    return indoorslocatorJNI.CppVectorOfBeacons_capacity(swigCPtr, this);
	  }
	
	  public void reserve(long n) {
	    indoorslocatorJNI.CppVectorOfBeacons_reserve(swigCPtr, this, n);
	  }
	
	  public boolean isEmpty() {
	    return indoorslocatorJNI.CppVectorOfBeacons_isEmpty(swigCPtr, this);
	  }
	
	  public void clear() {
	    indoorslocatorJNI.CppVectorOfBeacons_clear(swigCPtr, this);
	  }
	
	  public void add(Beacon x) {
	    indoorslocatorJNI.CppVectorOfBeacons_add(swigCPtr, this, Beacon.getCPtr(x), x);
	  }
	
	  /**
	   * Indices are int while size returns long, so a list longer than Integer.MAX_VALUE has
	   * positions that get and set cannot reach.
	   */
	  public Beacon get(int i) {
	    // The returned Beacon has ownership false, so deleting it does not free the native object
	    // it points to.
	    return new Beacon(indoorslocatorJNI.CppVectorOfBeacons_get(swigCPtr, this, i), false);
	  }
	
	  public void set(int i, Beacon val) {
	    indoorslocatorJNI.CppVectorOfBeacons_set(swigCPtr, this, i, Beacon.getCPtr(val), val);
	  }
}
