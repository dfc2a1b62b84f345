/*
 * Wraps a native calibration provider through indoorslocatorJNI, keeping its address and whether
 * Java owns it. Each operation forwards that address together with this instance. Results come
 * back as integer codes, which swigToEnum turns into ErrorStatus values. A listener is passed as
 * both its native address and its Java object, so addListener and removeListener send the same
 * pair. The no-argument constructor creates the native object and connects it so native code can
 * reach Java overrides, and delete frees it once and zeroes the pointer.
 */
package com.norlavik.locator;

public class ICalibrationProvider {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ICalibrationProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ICalibrationProvider obj) {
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
        indoorslocatorJNI.delete_ICalibrationProvider(nativePointer);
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
    indoorslocatorJNI.ICalibrationProvider_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ICalibrationProvider_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ICalibrationProvider) {
      ICalibrationProvider that = (ICalibrationProvider) rhs;
      // Two wrappers are equal exactly when they hold the same native address, so two Java objects
      // over one native provider compare equal.
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash keeps only the low 32 bits of the address, so 0x100000010 hashes to 16. Equal
    // addresses still give equal hashes, which keeps the hash consistent with equals.
    return (int) nativePointer;
  }

  public ErrorStatus initialize() {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_initialize(nativePointer, this));
  }

  public ErrorStatus addListener(ICalibrationProviderListener listener) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_addListener(nativePointer, this, ICalibrationProviderListener.getCPtr(listener), listener));
  }

  public ErrorStatus removeListener(ICalibrationProviderListener listener) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_removeListener(nativePointer, this, ICalibrationProviderListener.getCPtr(listener), listener));
  }

  public ErrorStatus fetchCalibrationFromServer(String buildingId, String serverUrl, boolean forceRefresh) {
    return ErrorStatus.swigToEnum(indoorslocatorJNI.ICalibrationProvider_fetchCalibrationFromServer(nativePointer, this, buildingId, serverUrl, forceRefresh));
  }

  public String getPathToCacheFile() {
    return indoorslocatorJNI.ICalibrationProvider_getPathToCacheFile(nativePointer, this);
  }

  public ICalibrationProvider() {
    this(indoorslocatorJNI.new_ICalibrationProvider(), true);
    indoorslocatorJNI.ICalibrationProvider_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
