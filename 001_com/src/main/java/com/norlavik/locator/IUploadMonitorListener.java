/*
 * Wraps a native upload-monitor listener that reports the start and end of uploads keyed by a long
 * offline request id, and finishedUpload also carries a success flag. The no-arg constructor
 * allocates an owned native object and connects this instance to it. swigReleaseOwnership and
 * swigTakeOwnership hand the duty of freeing it between Java and native code, and delete() or
 * finalize() frees it only while swigCMemOwn is true.
 */
package com.norlavik.locator;

public class IUploadMonitorListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IUploadMonitorListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IUploadMonitorListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IUploadMonitorListener(cPointer);
      }
      cPointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After release, delete() and finalize() only drop the address and leave the native object
    // alive.
    swigCMemOwn = false;
    indoorslocatorJNI.IUploadMonitorListener_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IUploadMonitorListener_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof IUploadMonitorListener) {
      return ((IUploadMonitorListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public void startedUpload(long offlineRequestId) {
    indoorslocatorJNI.IUploadMonitorListener_startedUpload(cPointer, this, offlineRequestId);
  }

  public void finishedUpload(long offlineRequestId, boolean success) {
    indoorslocatorJNI.IUploadMonitorListener_finishedUpload(cPointer, this, offlineRequestId, success);
  }

  public IUploadMonitorListener() {
    this(indoorslocatorJNI.new_IUploadMonitorListener(), true);
    indoorslocatorJNI.IUploadMonitorListener_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
