/*
 * Java handle on a native growable list of CacheManager.BuildingInfo entries, with size, capacity
 * and reserve plus add, get and set by int index. Entries cross to native calls as their
 * addresses, null as 0. A handle from either public constructor owns the native list and frees it
 * at most once via delete or finalize.
 */
package com.norlavik.locator;

public class CppVectorOfBuildingInfo {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppVectorOfBuildingInfo(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppVectorOfBuildingInfo obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppVectorOfBuildingInfo(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppVectorOfBuildingInfo)
	      return ((CppVectorOfBuildingInfo) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppVectorOfBuildingInfo() {
	    this(indoorslocatorJNI.new_CppVectorOfBuildingInfo__SWIG_0(), true);
	  }
	
	  /**
	   * The long argument goes straight to the native constructor, and the resulting list is owned
	   * by this handle.
	   */
	  public CppVectorOfBuildingInfo(long initialCapacity) {
	    this(indoorslocatorJNI.new_CppVectorOfBuildingInfo__SWIG_1(initialCapacity), true);
	  }
	
	  public long size() {
	    return indoorslocatorJNI.CppVectorOfBuildingInfo_size(swigCPtr, this);
	  }
	
	  public long capacity() {
	    return indoorslocatorJNI.CppVectorOfBuildingInfo_capacity(swigCPtr, this);
	  }
	
	  public void reserve(long n) {
	    indoorslocatorJNI.CppVectorOfBuildingInfo_reserve(swigCPtr, this, n);
	  }
	
	  public boolean isEmpty() {
	    return indoorslocatorJNI.CppVectorOfBuildingInfo_isEmpty(swigCPtr, this);
	  }
	
	  public void clear() {
	    indoorslocatorJNI.CppVectorOfBuildingInfo_clear(swigCPtr, this);
	  }
	
	  public void add(CacheManager.BuildingInfo x) {
	    indoorslocatorJNI.CppVectorOfBuildingInfo_add(swigCPtr, this, CacheManager.BuildingInfo.getCPtr(x), x);
	  }
	
	  public CacheManager.BuildingInfo get(int i) {
	    // The BuildingInfo wrapper is built without ownership, so deleting it leaves the native
	    // entry untouched.
	    return new CacheManager.BuildingInfo(indoorslocatorJNI.CppVectorOfBuildingInfo_get(swigCPtr, this, i), false);
	  }
	
	  public void set(int i, CacheManager.BuildingInfo val) {
	    // Writes position i with val's address, or 0 if val is null. The Java side does no index
	    // check before the native call.
	    indoorslocatorJNI.CppVectorOfBuildingInfo_set(swigCPtr, this, i, CacheManager.BuildingInfo.getCPtr(val), val);
	  }
	}
