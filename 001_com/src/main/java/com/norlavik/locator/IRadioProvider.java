/*
 * Wraps a native radio provider whose operations each return a native status code, which
 * swigToEnum maps to RadioStatus. IRadioProviderListener instances are passed as a native address
 * along with the Java object, and setRadioPriority sends its two enum arguments as their swigValue
 * integers. The no-arg constructor allocates an owned native object and connects this instance to
 * it, while delete(), finalize() and the ownership methods govern which side frees it.
 */
package com.norlavik.locator;

public class IRadioProvider {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IRadioProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IRadioProvider obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IRadioProvider(cPointer);
      }
      cPointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IRadioProvider_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IRadioProvider_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof IRadioProvider) {
      return ((IRadioProvider)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public RadioStatus initialize() {
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_initialize(cPointer, this));
  }

  public RadioStatus addListener(IRadioProviderListener listener) {
    // A null listener is sent as native address 0 through getCPtr.
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_addListener(cPointer, this, IRadioProviderListener.getCPtr(listener), listener));
  }

  public RadioStatus removeListener(IRadioProviderListener listener) {
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_removeListener(cPointer, this, IRadioProviderListener.getCPtr(listener), listener));
  }

  public RadioStatus setRadioPriority(RadioType priority, RadioPriority mode) {
    // Both enum arguments are dereferenced for swigValue(), so passing null for either one throws
    // NullPointerException before any native call is made.
    return RadioStatus.swigToEnum(indoorslocatorJNI.IRadioProvider_setRadioPriority(cPointer, this, priority.swigValue(), mode.swigValue()));
  }

  public IRadioProvider() {
    this(indoorslocatorJNI.new_IRadioProvider(), true);
    indoorslocatorJNI.IRadioProvider_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
