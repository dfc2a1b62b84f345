/*
 * Wraps a native object by its address and an ownership flag; the no-argument constructor
 * allocates one that this handle owns, and delete, called directly or by finalize, frees it at
 * most once. getData returns the native data as a CppVectorOfDoubles built with ownership false.
 */
package com.norlavik.locator;

public class CppCoordinateND_2 {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppCoordinateND_2(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppCoordinateND_2 obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    // Clearing the flag before the native delete and zeroing the address afterwards make any
	    // later call to delete a no-op.
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppCoordinateND_2(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppCoordinateND_2)
	      return ((CppCoordinateND_2) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppCoordinateND_2() {
	    this(indoorslocatorJNI.new_CppCoordinateND_2(), true);
	  }
	
	  public CppVectorOfDoubles getData() {
	    return new CppVectorOfDoubles(indoorslocatorJNI.CppCoordinateND_2_getData(swigCPtr, this), false);
	  }
	
	}
