/*
 * Carries an opaque native pointer between JNI calls. With no delete or finalize, this class never
 * releases it, the constructor's boolean is ignored, and getCPtr turns null into 0.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t {
  private long swigCPtr;
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
