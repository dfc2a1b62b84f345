/*
 * Wraps a native listener with a single callback that reports whether uploads succeeded. The
 * public constructor creates an owned native object and connects it to this instance. Ownership
 * changes are reported to the native side, and delete frees the native object only while this
 * wrapper owns it.
 */
package com.norlavik.locator;

public class IOnDemandRecorderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IOnDemandRecorderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IOnDemandRecorderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IOnDemandRecorderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * After this call, dropping the last Java reference no longer frees the native object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IOnDemandRecorderListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IOnDemandRecorderListener_change_ownership(this, swigCPtr, true);
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof IOnDemandRecorderListener)
      equal = ((IOnDemandRecorderListener)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void finishedUploads(boolean ok) {
    indoorslocatorJNI.IOnDemandRecorderListener_finishedUploads(swigCPtr, this, ok);
  }
  
  /**
   * Connects only after this(...) has stored the handle, since director_connect is given swigCPtr
   * and swigCMemOwn.
   */
  public IOnDemandRecorderListener() {
    this(indoorslocatorJNI.new_IOnDemandRecorderListener(), true);
    indoorslocatorJNI.IOnDemandRecorderListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
