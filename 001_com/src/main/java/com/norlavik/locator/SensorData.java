/*
 * Wraps a native sensor reading whose type, accuracy, timestamp and float values are each read and
 * written through JNI. The no-arg constructor allocates and owns the native record, delete() or
 * finalize() releases it once, and equals() and hashCode() compare native addresses.
 */
package com.norlavik.locator;

public class SensorData {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SensorData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SensorData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_SensorData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof SensorData)
      equal = ((SensorData)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void setType(SensorType value) {
    // A null value throws NullPointerException from swigValue() before any native call is made.
    indoorslocatorJNI.SensorData_type_set(swigCPtr, this, value.swigValue());
  }

  /**
   * swigToEnum throws IllegalArgumentException if the native side holds an int that matches no
   * SensorType constant.
   */
  public SensorType getType() {
    return SensorType.swigToEnum(indoorslocatorJNI.SensorData_type_get(swigCPtr, this));
  }

  public void setAccuracy(SensorAccuracy value) {
    indoorslocatorJNI.SensorData_accuracy_set(swigCPtr, this, value.swigValue());
  }

  public SensorAccuracy getAccuracy() {
    return SensorAccuracy.swigToEnum(indoorslocatorJNI.SensorData_accuracy_get(swigCPtr, this));
  }

  public void setTimestamp(long value) {
    indoorslocatorJNI.SensorData_timestamp_set(swigCPtr, this, value);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.SensorData_timestamp_get(swigCPtr, this);
  }

  public void setValues(CppVectorOfFloats value) {
    indoorslocatorJNI.SensorData_values_set(swigCPtr, this, CppVectorOfFloats.getCPtr(value), value);
  }

  public CppVectorOfFloats getValues() {
    long cPtr = indoorslocatorJNI.SensorData_values_get(swigCPtr, this);
    // The returned wrapper does not own the vector (false), so its delete() frees nothing, and a
    // zero pointer becomes null.
    return (cPtr == 0) ? null : new CppVectorOfFloats(cPtr, false);
  }

  public SensorData() {
    this(indoorslocatorJNI.new_SensorData(), true);
  }

}
