/*
 * Wraps a native listener with two callbacks, one after a measurement and one after uploads with a
 * success flag, each forwarding to indoorslocatorJNI with this object's handle. The public
 * constructor builds an owned native object and connects it to this instance, so a subclass can
 * receive the calls. Ownership can later move with swigReleaseOwnership and swigTakeOwnership,
 * which also notify the native side.
 */
package com.norlavik.locator;

public class IFingerprintPointRecorderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IFingerprintPointRecorderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IFingerprintPointRecorderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IFingerprintPointRecorderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Clears ownership first, so delete only zeroes the handle and leaves the native object in
   * place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IFingerprintPointRecorderListener_change_ownership(this, swigCPtr, false);
  }
  
  /**
   * Sets the flag, so the next delete or finalization frees the native object.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IFingerprintPointRecorderListener_change_ownership(this, swigCPtr, true);
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof IFingerprintPointRecorderListener)
      equal = ((IFingerprintPointRecorderListener)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void finishedMeasurement() {
    indoorslocatorJNI.IFingerprintPointRecorderListener_finishedMeasurement(swigCPtr, this);
  }
  
  /**
   * The ok flag is passed through unchanged as the upload result.
   */
  public void finishedUploads(boolean ok) {
    indoorslocatorJNI.IFingerprintPointRecorderListener_finishedUploads(swigCPtr, this, ok);
  }
  
  public IFingerprintPointRecorderListener() {
    this(indoorslocatorJNI.new_IFingerprintPointRecorderListener(), true);
    indoorslocatorJNI.IFingerprintPointRecorderListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
