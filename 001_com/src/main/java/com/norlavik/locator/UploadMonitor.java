/*
 * Wraps a native upload monitor built over a NetworkManager. triggerUpload() and
 * getPendingUploads() forward to native code and return its long results, and setListener() hands
 * a listener's pointer and Java object across JNI.
 */
package com.norlavik.locator;

public class UploadMonitor {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UploadMonitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UploadMonitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_UploadMonitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof UploadMonitor)
      equal = ((UploadMonitor)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public UploadMonitor(NetworkManager network) {
    // The native object is owned (true) and is freed once, by either delete() or finalize().
    this(indoorslocatorJNI.new_UploadMonitor(NetworkManager.getCPtr(network), network), true);
  }

  public long triggerUpload() {
    return indoorslocatorJNI.UploadMonitor_triggerUpload(swigCPtr, this);
  }

  public long getPendingUploads() {
    return indoorslocatorJNI.UploadMonitor_getPendingUploads(swigCPtr, this);
  }

  /**
   * No Java field keeps the listener, so this object holds no reference to it after the call
   * returns.
   */
  public void setListener(IUploadMonitorListener listener) {
    indoorslocatorJNI.UploadMonitor_setListener(swigCPtr, this, IUploadMonitorListener.getCPtr(listener), listener);
  }

}
