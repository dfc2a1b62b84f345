/*
 * Wraps a native listener that is told when a database path is removed, forwarding
 * notifyDBPathRemoved with the path string. Only a protected constructor exists, so instances come
 * from wrapping an existing handle. Delete frees the native object only while the ownership flag
 * is set.
 */
package com.norlavik.locator;

public class IBuildingProviderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IBuildingProviderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, which IBuildingProvider.registerListener and unregisterListener pass on
   * for a null listener.
   */
  protected static long getCPtr(IBuildingProviderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IBuildingProviderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof IBuildingProviderListener)
      equal = ((IBuildingProviderListener)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void notifyDBPathRemoved(String dbPath) {
    indoorslocatorJNI.IBuildingProviderListener_notifyDBPathRemoved(swigCPtr, this, dbPath);
  }
  
}
