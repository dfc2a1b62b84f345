/*
 * Wraps a native location provider through indoorslocatorJNI. It can be initialized, can switch OS
 * localization on at a chosen LocationAccuracy or off, reports whether that is enabled or
 * available, and registers or deregisters listeners. Every status-returning call converts the
 * native integer back to a LocationStatus with swigToEnum. The no-argument constructor creates the
 * native provider owned by Java and connects this instance so native code can call Java overrides.
 * delete frees it once and zeroes the address.
 */
package com.norlavik.locator;

public class ILocationProvider {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ILocationProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ILocationProvider obj) {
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
        indoorslocatorJNI.delete_ILocationProvider(nativePointer);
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
    indoorslocatorJNI.ILocationProvider_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ILocationProvider_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ILocationProvider) {
      ILocationProvider that = (ILocationProvider) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public LocationStatus initialize() {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_initialize(nativePointer, this));
  }

  public LocationStatus enableOSLocalization(LocationAccuracy accuracy) {
    // accuracy must be non-null, because its swigValue is read before the call.
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_enableOSLocalization(nativePointer, this, accuracy.swigValue()));
  }

  public LocationStatus disableOSLocalization() {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_disableOSLocalization(nativePointer, this));
  }

  public boolean isOSLocalizationEnabled() {
    return indoorslocatorJNI.ILocationProvider_isOSLocalizationEnabled(nativePointer, this);
  }

  public boolean isOSLocalizationAvailable() {
    return indoorslocatorJNI.ILocationProvider_isOSLocalizationAvailable(nativePointer, this);
  }

  public LocationStatus registerListener(ILocationProviderListener listener) {
    // Both the listener's native address and its Java object are sent, the same pair
    // deregisterListener sends for removal.
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_registerListener(nativePointer, this, ILocationProviderListener.getCPtr(listener), listener));
  }

  public LocationStatus deregisterListener(ILocationProviderListener listener) {
    return LocationStatus.swigToEnum(indoorslocatorJNI.ILocationProvider_deregisterListener(nativePointer, this, ILocationProviderListener.getCPtr(listener), listener));
  }

  public ILocationProvider() {
    // The native provider is created first, since connecting needs the address the constructor has
    // just stored.
    this(indoorslocatorJNI.new_ILocationProvider(), true);
    indoorslocatorJNI.ILocationProvider_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
