/*
 * Java side of a native orientation listener: onOrientationChange passes a degree value to the
 * native object at cPointer, and the no-arg constructor creates that object and connects this
 * instance to it. The ownership flag in swigCMemOwn decides whether delete() or finalize() frees
 * the native object, and InformationHub's register and deregister methods take instances of this
 * type.
 */
package com.norlavik.locator;

public class IOrientationListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IOrientationListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IOrientationListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IOrientationListener(cPointer);
      }
      cPointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means the following delete() only drops the address and never frees
    // the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IOrientationListener_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IOrientationListener_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof IOrientationListener) {
      return ((IOrientationListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public void onOrientationChange(float degrees) {
    indoorslocatorJNI.IOrientationListener_onOrientationChange(cPointer, this, degrees);
  }

  public IOrientationListener() {
    this(indoorslocatorJNI.new_IOrientationListener(), true);
    indoorslocatorJNI.IOrientationListener_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
