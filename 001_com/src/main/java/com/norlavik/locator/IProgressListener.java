/*
 * Wraps a native progress listener and has no public constructor, so instances come only through
 * the protected one. onProgressUpdate forwards a progress count and total to the native object,
 * and INetworkProvider.httpRequest accepts instances of this type.
 */
package com.norlavik.locator;

public class IProgressListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IProgressListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IProgressListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      // Only wrappers created with cMemoryOwn true free the native object; the others just forget
      // the address.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IProgressListener(cPointer);
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof IProgressListener) {
      return ((IProgressListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public void onProgressUpdate(long progress, long total) {
    indoorslocatorJNI.IProgressListener_onProgressUpdate(cPointer, this, progress, total);
  }

}
