/*
 * Wraps a native sensor provider. Every call forwards cPointer and this object to
 * indoorslocatorJNI, and the calls that return a status convert the native code into SensorStatus
 * with swigToEnum. An ISensorProviderListener is handed over in initialize and withdrawn with
 * removeListener. Individual sensors are switched by SensorType through enableSensor,
 * disableSensor and disableAllSensors, and hasSensor returns a plain boolean. The no-arg
 * constructor allocates an owned native object and connects this instance, and swigCMemOwn decides
 * whether delete() or finalize() frees it.
 */
package com.norlavik.locator;

public class ISensorProvider {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected ISensorProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(ISensorProvider obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ISensorProvider(cPointer);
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
    indoorslocatorJNI.ISensorProvider_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.ISensorProvider_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof ISensorProvider) {
      return ((ISensorProvider)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public SensorStatus initialize(ISensorProviderListener listener) {
    // The listener goes to native code as its address plus the Java object, and a null listener
    // becomes address 0.
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_initialize(cPointer, this, ISensorProviderListener.getCPtr(listener), listener));
  }

  public SensorStatus enableSensor(SensorType type, int samplingInterval, int measuringInterval) {
    // type is dereferenced for swigValue(), so a null type throws NullPointerException; both
    // interval ints are passed through unchanged.
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_enableSensor(cPointer, this, type.swigValue(), samplingInterval, measuringInterval));
  }

  public SensorStatus removeListener(ISensorProviderListener listener) {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_removeListener(cPointer, this, ISensorProviderListener.getCPtr(listener), listener));
  }

  public SensorStatus disableSensor(SensorType type) {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_disableSensor(cPointer, this, type.swigValue()));
  }

  public SensorStatus disableAllSensors() {
    return SensorStatus.swigToEnum(indoorslocatorJNI.ISensorProvider_disableAllSensors(cPointer, this));
  }

  public boolean hasSensor(SensorType type) {
    return indoorslocatorJNI.ISensorProvider_hasSensor(cPointer, this, type.swigValue());
  }

  public ISensorProvider() {
    this(indoorslocatorJNI.new_ISensorProvider(), true);
    indoorslocatorJNI.ISensorProvider_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
