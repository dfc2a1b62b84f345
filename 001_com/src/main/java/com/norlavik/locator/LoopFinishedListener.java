/*
 * Wraps a native listener object whose address is held in nativePtr, and every call forwards that
 * address and this object to a static method on indoorslocatorJNI. swigCMemOwn records whether
 * this wrapper frees the native object. delete, finalize, swigDirectorDisconnect and the two
 * ownership methods all go through that flag, so a release or disconnect stops later cleanup from
 * freeing anything.
 */
package com.norlavik.locator;

public class LoopFinishedListener {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected LoopFinishedListener(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  /**
   * Returns 0 for null, so a missing listener reaches indoorslocatorJNI as address 0.
   */
  protected static long getCPtr(LoopFinishedListener obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Can be called repeatedly: the first call frees the native object only when owned and then
   * zeroes nativePtr, so later calls and finalize do nothing. The flag is cleared before the
   * native delete.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_LoopFinishedListener(nativePtr);
      }
      nativePtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete only zero nativePtr without calling
    // delete_LoopFinishedListener.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.LoopFinishedListener_change_ownership(this, nativePtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.LoopFinishedListener_change_ownership(this, nativePtr, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof LoopFinishedListener) {
      return ((LoopFinishedListener) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return (int) nativePtr;
  }

  public void onLoopFinished() {
    indoorslocatorJNI.LoopFinishedListener_onLoopFinished(nativePtr, this);
  }

  /**
   * The director connect needs nativePtr and swigCMemOwn, so it must follow the this(...) call
   * that stores them.
   */
  public LoopFinishedListener() {
    this(indoorslocatorJNI.new_LoopFinishedListener(), true);
    indoorslocatorJNI.LoopFinishedListener_director_connect(this, nativePtr, swigCMemOwn, true);
  }

}
