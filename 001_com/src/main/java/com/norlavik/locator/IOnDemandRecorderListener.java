/*
 * Holds the address of a native recorder-listener object and ties its lifetime to this Java
 * wrapper; it has lifecycle, ownership and identity members but no callback methods of its own.
 * delete() frees the native object only while swigCMemOwn is true and then zeroes the address, and
 * swigReleaseOwnership and swigTakeOwnership move that duty between Java and native code.
 */
package com.norlavik.locator;

public class IOnDemandRecorderListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IOnDemandRecorderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IOnDemandRecorderListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IOnDemandRecorderListener(cPointer);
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
    indoorslocatorJNI.IOnDemandRecorderListener_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IOnDemandRecorderListener_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    // Two wrappers are equal when they point at the same native object, and hashCode keeps the low
    // 32 bits of that same address so the two stay consistent.
    if (obj instanceof IOnDemandRecorderListener) {
      return ((IOnDemandRecorderListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public IOnDemandRecorderListener() {
    this(indoorslocatorJNI.new_IOnDemandRecorderListener(), true);
    indoorslocatorJNI.IOnDemandRecorderListener_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
