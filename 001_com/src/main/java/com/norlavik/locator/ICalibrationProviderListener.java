/*
 * Wraps a native calibration-provider listener through indoorslocatorJNI, keeping its address and
 * an ownership flag. notifyFetchDone and notifyErrorStatus forward a building and server pair to
 * the native object, and the second sends the ErrorStatus as its integer swigValue. There is no
 * public constructor and no ownership transfer, so instances come only from the protected
 * constructor given an existing address.
 */
package com.norlavik.locator;

public class ICalibrationProviderListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ICalibrationProviderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ICalibrationProviderListener obj) {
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
        indoorslocatorJNI.delete_ICalibrationProviderListener(nativePointer);
      }
      nativePointer = 0;
    }
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ICalibrationProviderListener) {
      ICalibrationProviderListener that = (ICalibrationProviderListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void notifyFetchDone(String buildingId, String serverUrl, String calibration) {
    indoorslocatorJNI.ICalibrationProviderListener_notifyFetchDone(nativePointer, this, buildingId, serverUrl, calibration);
  }

  public void notifyErrorStatus(String buildingId, String serverUrl, ErrorStatus errorCode) {
    // errorCode must be non-null, since swigValue is called on it before the native call.
    indoorslocatorJNI.ICalibrationProviderListener_notifyErrorStatus(nativePointer, this, buildingId, serverUrl, errorCode.swigValue());
  }

}
