/*
 * Callback class linked both ways to a native listener object. The constructor creates the native
 * object and then connects this Java object to it, so native code can reach updateBeaconList and
 * finishedUploads, including overrides in a subclass. Ownership of the native object can be handed
 * back and forth at run time.
 */
package com.norlavik.locator;

public class IBeaconMeasureControllerListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IBeaconMeasureControllerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IBeaconMeasureControllerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IBeaconMeasureControllerListener(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the pointer and does not free the native
    // object.
    this.swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    // The Java flag and the native side change together, so both agree on who frees the object.
    this.swigCMemOwn = false;
    indoorslocatorJNI.IBeaconMeasureControllerListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    this.swigCMemOwn = true;
    indoorslocatorJNI.IBeaconMeasureControllerListener_change_ownership(this, swigCPtr, true);
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof IBeaconMeasureControllerListener)
      equal = (((IBeaconMeasureControllerListener)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public void updateBeaconList(CppVectorOfBeacons beacon_list) {
    indoorslocatorJNI.IBeaconMeasureControllerListener_updateBeaconList(swigCPtr, this, CppVectorOfBeacons.getCPtr(beacon_list), beacon_list);
  }
  
  
  public void finishedUploads(boolean all_successful) {
    indoorslocatorJNI.IBeaconMeasureControllerListener_finishedUploads(swigCPtr, this, all_successful);
  }
  
  
  public IBeaconMeasureControllerListener() {
    this(indoorslocatorJNI.new_IBeaconMeasureControllerListener(), true);
    // Must come after the this(...) call, because connecting needs the pointer and the ownership
    // flag that call set.
    indoorslocatorJNI.IBeaconMeasureControllerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  
}
