/*
 * Holds an opaque native list pointer that is only passed between JNI calls. It is never freed
 * here, the boolean argument is ignored, and getCPtr maps null to 0.
 */
package com.norlavik.locator;

public class SWIGTYPE_p_std__listT_indoors__MapLocation_t {
  private long swigCPtr;
  
  protected SWIGTYPE_p_std__listT_indoors__MapLocation_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_std__listT_indoors__MapLocation_t() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_std__listT_indoors__MapLocation_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
