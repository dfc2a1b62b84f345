/*
 * Wraps a native sensor-data listener with a single gotData call, which forwards a SensorData's
 * native address and its wrapper to the object at cPointer. There is no public constructor, and
 * delete() frees the native object only if the wrapper was created owning it.
 */
package com.norlavik.locator;

public class ISensorProviderListener {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected ISensorProviderListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(ISensorProviderListener obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ISensorProviderListener(cPointer);
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof ISensorProviderListener) {
      return ((ISensorProviderListener)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public void gotData(SensorData data) {
    indoorslocatorJNI.ISensorProviderListener_gotData(cPointer, this, SensorData.getCPtr(data), data);
  }

}
