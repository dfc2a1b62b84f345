/*
 * Wraps a native cache-manager listener reached through indoorslocatorJNI. It holds the listener's
 * address in nativePointer and a flag saying whether Java must free it. The public no-argument
 * constructor creates the native object and connects this Java instance to it, so native code can
 * dispatch the three event methods to Java subclasses that override them. delete, called directly
 * or from finalize, frees the native object at most once and then zeroes the pointer. The
 * ownership methods move that duty between Java and native code.
 */
package com.norlavik.locator;

public class ICacheManagerListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ICacheManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ICacheManagerListener obj) {
    // A null wrapper yields 0, the same value delete leaves behind in nativePointer.
    return (obj == null) ? 0 : obj.nativePointer;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        // Clearing the flag before the native call means a second delete or a later finalize will
        // not free the same object twice.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ICacheManagerListener(nativePointer);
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
    indoorslocatorJNI.ICacheManagerListener_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ICacheManagerListener_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ICacheManagerListener) {
      ICacheManagerListener that = (ICacheManagerListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void handleBuildingAvailableEvent(long buildingId) {
    indoorslocatorJNI.ICacheManagerListener_handleBuildingAvailableEvent(nativePointer, this, buildingId);
  }

  public void handleTilesAvailableEvent(long tilesId) {
    indoorslocatorJNI.ICacheManagerListener_handleTilesAvailableEvent(nativePointer, this, tilesId);
  }

  public void onDownloadProgressUpdate(long downloadedAmount, long totalAmount, long updateType, String message) {
    indoorslocatorJNI.ICacheManagerListener_onDownloadProgressUpdate(nativePointer, this, downloadedAmount, totalAmount, updateType, message);
  }

  public ICacheManagerListener() {
    this(indoorslocatorJNI.new_ICacheManagerListener(), true);
    indoorslocatorJNI.ICacheManagerListener_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
