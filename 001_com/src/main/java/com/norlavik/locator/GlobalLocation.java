/*
 * Java view of a native location record with position, accuracy, motion and time fields. No field
 * is cached in Java: each getter and setter is one native call on the stored pointer, so reads
 * always reflect the native struct. The public constructor allocates and owns a new record, and
 * delete frees it once.
 */
package com.norlavik.locator;

public class GlobalLocation {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected GlobalLocation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(GlobalLocation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees the native record only when this wrapper owns it; a wrapper built with cMemoryOwn false
   * just forgets the pointer and leaves the record to its owner.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_GlobalLocation(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  /**
   * Compares native addresses, not field values: two wrappers over separate records with identical
   * coordinates are unequal.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof GlobalLocation)
      equal = (((GlobalLocation)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public void setLatpos(double value) {
    // Writes straight into the native field, so any other wrapper of the same record sees the
    // change at once.
    indoorslocatorJNI.GlobalLocation_latpos_set(swigCPtr, this, value);
  }
  
  
  
  public double getLatpos() {
    return indoorslocatorJNI.GlobalLocation_latpos_get(swigCPtr, this);
  }
  
  
  public void setLongpos(double value) {
    indoorslocatorJNI.GlobalLocation_longpos_set(swigCPtr, this, value);
  }
  
  
  
  public double getLongpos() {
    return indoorslocatorJNI.GlobalLocation_longpos_get(swigCPtr, this);
  }
  
  
  public void setAccuracy(double value) {
    indoorslocatorJNI.GlobalLocation_accuracy_set(swigCPtr, this, value);
  }
  
  
  
  public double getAccuracy() {
    return indoorslocatorJNI.GlobalLocation_accuracy_get(swigCPtr, this);
  }
  
  
  public void setAltitude(double value) {
    indoorslocatorJNI.GlobalLocation_altitude_set(swigCPtr, this, value);
  }
  
  
  
  public double getAltitude() {
    return indoorslocatorJNI.GlobalLocation_altitude_get(swigCPtr, this);
  }
  
  
  public void setAltitudeAccuracy(double value) {
    indoorslocatorJNI.GlobalLocation_altitudeAccuracy_set(swigCPtr, this, value);
  }
  
  
  
  public double getAltitudeAccuracy() {
    return indoorslocatorJNI.GlobalLocation_altitudeAccuracy_get(swigCPtr, this);
  }
  
  
  public void setSpeed(double value) {
    indoorslocatorJNI.GlobalLocation_speed_set(swigCPtr, this, value);
  }
  
  
  
  public double getSpeed() {
    return indoorslocatorJNI.GlobalLocation_speed_get(swigCPtr, this);
  }
  
  
  public void setSpeedAccuracy(double value) {
    indoorslocatorJNI.GlobalLocation_speedAccuracy_set(swigCPtr, this, value);
  }
  
  
  
  public double getSpeedAccuracy() {
    return indoorslocatorJNI.GlobalLocation_speedAccuracy_get(swigCPtr, this);
  }
  
  
  public void setHeading(double value) {
    indoorslocatorJNI.GlobalLocation_heading_set(swigCPtr, this, value);
  }
  
  
  
  public double getHeading() {
    return indoorslocatorJNI.GlobalLocation_heading_get(swigCPtr, this);
  }
  
  
  public void setTimestamp(long value) {
    // The Java long is passed as is; this class does not fix its unit.
    indoorslocatorJNI.GlobalLocation_timestamp_set(swigCPtr, this, value);
  }
  
  
  
  public long getTimestamp() {
    return indoorslocatorJNI.GlobalLocation_timestamp_get(swigCPtr, this);
  }
  
  
  public GlobalLocation() {
    this(indoorslocatorJNI.new_GlobalLocation(), true);
  }
  
  
}
