/*
 * Java handle on a native future whose result is a NetworkStatus. The handle owns the native
 * future made by either public constructor and frees it at most once through delete or finalize.
 * valid, wait_complete and wait_for report on or wait for the result, get reads it, and swigToEnum
 * maps the native ints from get and wait_for to Java enums.
 */
package com.norlavik.locator;

public class CppFutureOfNetworkStatus {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppFutureOfNetworkStatus(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppFutureOfNetworkStatus obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppFutureOfNetworkStatus(swigCPtr);
	      }
	      // Zeroed even when the handle does not own the memory, so a borrowed handle also stops
	      // pointing at native memory after delete.
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppFutureOfNetworkStatus)
	      return ((CppFutureOfNetworkStatus) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppFutureOfNetworkStatus() {
	    this(indoorslocatorJNI.new_CppFutureOfNetworkStatus__SWIG_0(), true);
	  }
	
	  /**
	   * Takes the address held by the shared-pointer wrapper, or 0 if that wrapper is null, and
	   * the new handle owns the native future built from it.
	   */
	  public CppFutureOfNetworkStatus(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t in) {
	    this(indoorslocatorJNI.new_CppFutureOfNetworkStatus__SWIG_1(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t.getCPtr(in)), true);
	  }
	
	  public NetworkStatus get() {
	    return NetworkStatus.swigToEnum(indoorslocatorJNI.CppFutureOfNetworkStatus_get(swigCPtr, this));
	  }
	
	  public boolean valid() {
	    return indoorslocatorJNI.CppFutureOfNetworkStatus_valid(swigCPtr, this);
	  }
	
	  public void wait_complete() {
	    indoorslocatorJNI.CppFutureOfNetworkStatus_wait_complete(swigCPtr, this);
	  }
	
	  public FutureStatus wait_for(long timeoutInMilliseconds) {
	    return FutureStatus.swigToEnum(indoorslocatorJNI.CppFutureOfNetworkStatus_wait_for(swigCPtr, this, timeoutInMilliseconds));
	  }
	  
}
