/*
 * Controls a native recorder through its address: start and stop it, set its upload interval and
 * set its building ID.
 */
package com.norlavik.locator;

public class LocationRecorder {
  private long cPtr;
  /**
   * Private here, unlike in the other wrappers; only a protected constructor exists, so instances
   * come from code in this package or from subclasses that already hold a native address.
   */
  private boolean swigCMemOwn;

  protected LocationRecorder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(LocationRecorder obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_LocationRecorder(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocationRecorder) {
      return ((LocationRecorder) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return (int) cPtr;
  }

  public void start() {
    indoorslocatorJNI.LocationRecorder_start(cPtr, this);
  }

  public void stop() {
    indoorslocatorJNI.LocationRecorder_stop(cPtr, this);
  }

  public void setUploadInterval(int in_intervalInMSec) {
    // The interval passes through as an int, in the unit its name gives, with no range check on
    // the Java side.
    indoorslocatorJNI.LocationRecorder_setUploadInterval(cPtr, this, in_intervalInMSec);
  }

  public void setBuildingID(long in_buildingId) {
    indoorslocatorJNI.LocationRecorder_setBuildingID(cPtr, this, in_buildingId);
  }

}
