/*
 * Wraps a native debug-stream listener through indoorslocatorJNI that receives key and value
 * string pairs through valueAdded. Its address and ownership flag decide what delete does. The
 * native object is freed only while Java owns it, and the pointer is zeroed either way so later
 * calls see 0.
 */
package com.norlavik.locator;

public class IDebugStreamListener {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected IDebugStreamListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(IDebugStreamListener obj) {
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
        indoorslocatorJNI.delete_IDebugStreamListener(nativePointer);
      }
      nativePointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes the following delete only drop the address, leaving the
    // native object in place.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IDebugStreamListener_change_ownership(this, nativePointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IDebugStreamListener_change_ownership(this, nativePointer, true);
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof IDebugStreamListener) {
      IDebugStreamListener that = (IDebugStreamListener) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public void valueAdded(String key, String value) {
    indoorslocatorJNI.IDebugStreamListener_valueAdded(nativePointer, this, key, value);
  }

  public IDebugStreamListener() {
    this(indoorslocatorJNI.new_IDebugStreamListener(), true);
    // The ownership flag just set by the constructor, true here, is passed on so the native side
    // knows Java holds the object when connecting.
    indoorslocatorJNI.IDebugStreamListener_director_connect(this, nativePointer, swigCMemOwn, true);
  }

}
