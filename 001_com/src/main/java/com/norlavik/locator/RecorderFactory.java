/*
 * Wraps a native recorder factory built from an InputManager, a NetworkManager and an instance ID
 * string, and each getter asks the native side for one recorder and wraps the pointer it returns.
 * delete(), finalize(), equals() and every native call share the same handle, which is zero after
 * delete().
 */
package com.norlavik.locator;

public class RecorderFactory {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected RecorderFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(RecorderFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native delete and the handle is zeroed afterwards, so a repeat
   * call or a later finalize() never frees the object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_RecorderFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof RecorderFactory)
      equal = ((RecorderFactory)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public RecorderFactory(InputManager input, NetworkManager network, String applicationInstanceID) {
    this(indoorslocatorJNI.new_RecorderFactory(InputManager.getCPtr(input), input, NetworkManager.getCPtr(network), network, applicationInstanceID), true);
  }
  
  public BeaconMeasureController getBeaconMeasureController() {
    // A zero result becomes null. Otherwise a new wrapper marked as owner is built, so each call
    // returns a distinct Java object even for the same pointer, and equals() then compares the
    // pointers.
    long cPtr = indoorslocatorJNI.RecorderFactory_getBeaconMeasureController(swigCPtr, this);
    return (cPtr == 0) ? null : new BeaconMeasureController(cPtr, true);
  }

  public FingerprintPointRecorder getFingerprintPointRecorder() {
    long cPtr = indoorslocatorJNI.RecorderFactory_getFingerprintPointRecorder(swigCPtr, this);
    return (cPtr == 0) ? null : new FingerprintPointRecorder(cPtr, true);
  }

  public OnDemandRecorder getOnDemandRecorder() {
    long cPtr = indoorslocatorJNI.RecorderFactory_getOnDemandRecorder(swigCPtr, this);
    return (cPtr == 0) ? null : new OnDemandRecorder(cPtr, true);
  }

  public LocationRecorder getLocationRecorder() {
    long cPtr = indoorslocatorJNI.RecorderFactory_getLocationRecorder(swigCPtr, this);
    return (cPtr == 0) ? null : new LocationRecorder(cPtr, true);
  }

}
