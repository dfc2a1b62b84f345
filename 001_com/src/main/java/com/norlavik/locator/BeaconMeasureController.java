/*
 * Java handle over a native controller that scans for beacons and records them against MapLocation
 * positions. Scanning is started and stopped explicitly, listeners are registered and
 * unregistered, and beacons are added at locations or removed. Most calls return the native int
 * status converted with ErrorStatus.swigToEnum, while upload and cancel are forwarded with no
 * result.
 */
package com.norlavik.locator;

public class BeaconMeasureController {
  private long cPtr;
  /**
   * Decides whether delete frees the native controller. It is set to false before the free, so a
   * second delete or finalize cannot free the controller again.
   */
  private boolean cMemOwn;

  protected BeaconMeasureController(long cPtr, boolean cMemOwn) {
    this.cMemOwn = cMemOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(BeaconMeasureController obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        indoorslocatorJNI.delete_BeaconMeasureController(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BeaconMeasureController) {
      BeaconMeasureController other = (BeaconMeasureController)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  public ErrorStatus startScanning() {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_startScanning(cPtr, this));
  }

  public ErrorStatus stopScanning() {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_stopScanning(cPtr, this));
  }

  /**
   * Passes the listener's native address together with the Java object. unregisterListener sends
   * the same pair.
   */
  public ErrorStatus registerListener(IBeaconMeasureControllerListener l) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_registerListener(cPtr, this, IBeaconMeasureControllerListener.getCPtr(l), l));
  }

  public ErrorStatus unregisterListener(IBeaconMeasureControllerListener l) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_unregisterListener(cPtr, this, IBeaconMeasureControllerListener.getCPtr(l), l));
  }

  /**
   * Unlike addBeaconAt, this reports its outcome as a plain boolean rather than an ErrorStatus.
   */
  public boolean addStrongestBeaconAt(MapLocation loc) {
    return indoorslocatorJNI.BeaconMeasureController_addStrongestBeaconAt(cPtr, this, MapLocation.getCPtr(loc), loc);
  }

  public ErrorStatus addBeaconAt(MapLocation loc, Beacon b) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_addBeaconAt(cPtr, this, MapLocation.getCPtr(loc), loc, Beacon.getCPtr(b), b));
  }

  public ErrorStatus removeBeacon(Beacon b) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.BeaconMeasureController_removeBeacon(cPtr, this, Beacon.getCPtr(b), b));
  }

  /**
   * The returned native vector is wrapped with ownership set to true, so the caller's wrapper
   * frees it when deleted or finalized. The raw variant below follows the same rule.
   */
  public CppVectorOfBeacons getLiveBeaconVector() {
    return new CppVectorOfBeacons(indoorslocatorJNI.BeaconMeasureController_getLiveBeaconVector(cPtr, this), true);
  }

  public CppVectorOfBeacons getRawLiveBeaconVector() {
    return new CppVectorOfBeacons(indoorslocatorJNI.BeaconMeasureController_getRawLiveBeaconVector(cPtr, this), true);
  }

  /**
   * Like the beacon vectors, the returned list is owned by its wrapper.
   */
  public SWIGTYPE_p_std__listT_indoors__MapLocation_t getAllBeaconLocations() {
    return new SWIGTYPE_p_std__listT_indoors__MapLocation_t(indoorslocatorJNI.BeaconMeasureController_getAllBeaconLocations(cPtr, this), true);
  }

  public void upload() {
    indoorslocatorJNI.BeaconMeasureController_upload(cPtr, this);
  }

  public void cancel() {
    indoorslocatorJNI.BeaconMeasureController_cancel(cPtr, this);
  }

}
