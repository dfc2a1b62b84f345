/*
 * Wraps a native object by its address and an ownership flag; the no-argument constructor
 * allocates one that this handle owns, and delete, called directly or by finalize, frees it at
 * most once. getData hands back the native data as a CppVectorOfDoubles that does not own it.
 */
package com.norlavik.locator;

public class CppCoordinateND_3 {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppCoordinateND_3(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppCoordinateND_3 obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    // The flag is cleared before the native delete and the address is zeroed after it, so a
	    // finalize that follows an explicit delete does nothing.
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppCoordinateND_3(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppCoordinateND_3)
	      return ((CppCoordinateND_3) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppCoordinateND_3() {
	    this(indoorslocatorJNI.new_CppCoordinateND_3(), true);
	  }
	
	  public CppVectorOfDoubles getData() {
	    return new CppVectorOfDoubles(indoorslocatorJNI.CppCoordinateND_3_getData(swigCPtr, this), false);
	  }
	
	}
