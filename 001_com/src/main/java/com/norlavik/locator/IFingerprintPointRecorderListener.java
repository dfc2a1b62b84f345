/*
 * Wraps a native fingerprint-point recorder listener through indoorslocatorJNI. It reports either
 * a finished measurement at a MapLocation with its duration in milliseconds, or a failure at a
 * location with a message. Each MapLocation is passed both as its native address and as the Java
 * object. The no-argument constructor creates and connects the native object so native code can
 * call these methods on Java subclasses, and delete and finalize free it at most once.
 */
package com.norlavik.locator;

public class IFingerprintPointRecorderListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected IFingerprintPointRecorderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(IFingerprintPointRecorderListener obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IFingerprintPointRecorderListener(nativePointer);
      }
      nativePointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After release, delete and finalize only zero the Java address and leave the native listener
    // allocated.
    indoorslocatorJNI.IFingerprintPointRecorderListener_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IFingerprintPointRecorderListener_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof IFingerprintPointRecorderListener) {
      IFingerprintPointRecorderListener that = (IFingerprintPointRecorderListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public static String getKErrorNoRadioData() {
    // Reads a fixed error string exposed by the native library; being static, it needs no instance
    // or native pointer.
    return indoorslocatorJNI.IFingerprintPointRecorderListener_kErrorNoRadioData_get();
  }

  public void finishedMeasurement(MapLocation measuredLocation, long duration_ms) {
    indoorslocatorJNI.IFingerprintPointRecorderListener_finishedMeasurement(nativePointer, this, MapLocation.getCPtr(measuredLocation), measuredLocation, duration_ms);
  }

  public void onFailure(MapLocation failedLocation, String errorMessage) {
    indoorslocatorJNI.IFingerprintPointRecorderListener_onFailure(nativePointer, this, MapLocation.getCPtr(failedLocation), failedLocation, errorMessage);
  }

  public IFingerprintPointRecorderListener() {
    this(indoorslocatorJNI.new_IFingerprintPointRecorderListener(), true);
    indoorslocatorJNI.IFingerprintPointRecorderListener_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
