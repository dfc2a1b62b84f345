/*
 * Java handle on a native future whose result is a CacheManagerStatus. Both public constructors
 * produce a handle that owns the native future, and delete frees it at most once, whether called
 * directly or from finalize. Callers can test valid, wait with wait_complete or with a
 * millisecond-bounded wait_for, and read the result with get. The int results of get and wait_for
 * become Java enums through swigToEnum.
 */
package com.norlavik.locator;

public class CppFutureOfCacheManagerStatus {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppFutureOfCacheManagerStatus(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppFutureOfCacheManagerStatus obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppFutureOfCacheManagerStatus(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppFutureOfCacheManagerStatus)
	      return ((CppFutureOfCacheManagerStatus) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    // Keeps only the low 32 bits of the address, so 0x100000010 and 0x10 both hash to 16.
	    // Equal handles still share a hash because equals compares whole addresses.
	    return (int) swigCPtr;
	  }
	
	  public CppFutureOfCacheManagerStatus() {
	    this(indoorslocatorJNI.new_CppFutureOfCacheManagerStatus__SWIG_0(), true);
	  }
	
	  public CppFutureOfCacheManagerStatus(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t in) {
	    this(indoorslocatorJNI.new_CppFutureOfCacheManagerStatus__SWIG_1(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t.getCPtr(in)), true);
	  }
	
	  public CacheManagerStatus get() {
	    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CppFutureOfCacheManagerStatus_get(swigCPtr, this));
	  }
	
	  public boolean valid() {
	    return indoorslocatorJNI.CppFutureOfCacheManagerStatus_valid(swigCPtr, this);
	  }
	
	  public void wait_complete() {
	    indoorslocatorJNI.CppFutureOfCacheManagerStatus_wait_complete(swigCPtr, this);
	  }
	
	  public FutureStatus wait_for(long timeoutInMilliseconds) {
	    return FutureStatus.swigToEnum(indoorslocatorJNI.CppFutureOfCacheManagerStatus_wait_for(swigCPtr, this, timeoutInMilliseconds));
	  }
}
