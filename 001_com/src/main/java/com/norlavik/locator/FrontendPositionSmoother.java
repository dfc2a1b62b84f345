/*
 * Java handle for a native position-smoothing object. The constructor creates the native object
 * from a receiver and owns it, and every other method forwards the stored pointer, this wrapper
 * and its arguments to a matching indoorslocatorJNI function. The pointer is the only state:
 * delete frees the native object once and zeroes it, and finalize falls back to delete.
 */
package com.norlavik.locator;

public class FrontendPositionSmoother {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected FrontendPositionSmoother(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(FrontendPositionSmoother obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, and the flag is cleared before the native call, so the native delete runs at
   * most once; a wrapper that never owned its object only drops the pointer.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_FrontendPositionSmoother(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof FrontendPositionSmoother)
      equal = (((FrontendPositionSmoother)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    // Keeps only the low 32 bits of the address, so equal wrappers always hash alike.
    return (int)swigCPtr;
  }
  
  
  public FrontendPositionSmoother(IFrontendPositionReceiver receiver) {
    this(indoorslocatorJNI.new_FrontendPositionSmoother(IFrontendPositionReceiver.getCPtr(receiver), receiver), true);
  }
  
  
  public void setJumpThreshold(double thresh) {
    // Passing this next to the pointer keeps the wrapper reachable during the native call, so
    // finalize cannot free the object mid-call.
    indoorslocatorJNI.FrontendPositionSmoother_setJumpThreshold(swigCPtr, this, thresh);
  }
  
  
  public void stop() {
    indoorslocatorJNI.FrontendPositionSmoother_stop(swigCPtr, this);
  }
  
  
  public void setTo(Coordinate2D position, int rate, double accuracy) {
    indoorslocatorJNI.FrontendPositionSmoother_setTo(swigCPtr, this, Coordinate2D.getCPtr(position), position, rate, accuracy);
  }
  
  
  public void animTo(Coordinate2D position, int velocity, double acceleration) {
    indoorslocatorJNI.FrontendPositionSmoother_animTo__SWIG_0(swigCPtr, this, Coordinate2D.getCPtr(position), position, velocity, acceleration);
  }
  
  
  public void animTo(CppVectorOfCoordinate2D positions, int velocity, double acceleration) {
    indoorslocatorJNI.FrontendPositionSmoother_animTo__SWIG_1(swigCPtr, this, CppVectorOfCoordinate2D.getCPtr(positions), positions, velocity, acceleration);
  }
  
  
  public float getCurrentAccuracy() {
    return indoorslocatorJNI.FrontendPositionSmoother_getCurrentAccuracy(swigCPtr, this);
  }
  
  
  public Coordinate2D getCurrentPosition() {
    // The returned Coordinate2D is built with ownership set, so deleting it frees its native
    // object.
    return new Coordinate2D(indoorslocatorJNI.FrontendPositionSmoother_getCurrentPosition(swigCPtr, this), true);
  }
  
  
  public Coordinate2D getAimPosition() {
    return new Coordinate2D(indoorslocatorJNI.FrontendPositionSmoother_getAimPosition(swigCPtr, this), true);
  }
  
  
}
