/*
 * Describes one radio receiver in a native object: an id, a name, a RadioType and a RadioScanType.
 * Enum fields cross to native code as ints through swigValue and come back through swigToEnum, and
 * every other field passes straight through indoorslocatorJNI.
 */
package com.norlavik.locator;

public class RadioReceiver {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected RadioReceiver(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  protected static long getCPtr(RadioReceiver obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_RadioReceiver(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof RadioReceiver) {
      return ((RadioReceiver) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return (int) nativePtr;
  }

  public void setReceiverId(int value) {
    indoorslocatorJNI.RadioReceiver_receiverId_set(nativePtr, this, value);
  }

  public int getReceiverId() {
    return indoorslocatorJNI.RadioReceiver_receiverId_get(nativePtr, this);
  }

  public void setReceiverName(String value) {
    indoorslocatorJNI.RadioReceiver_receiverName_set(nativePtr, this, value);
  }

  public String getReceiverName() {
    return indoorslocatorJNI.RadioReceiver_receiverName_get(nativePtr, this);
  }

  public void setRadioType(RadioType value) {
    // A null value throws NullPointerException here, before any native call.
    indoorslocatorJNI.RadioReceiver_radioType_set(nativePtr, this, value.swigValue());
  }

  public RadioType getRadioType() {
    // If the native side holds an int with no matching RadioType, such as 1, swigToEnum throws
    // IllegalArgumentException.
    return RadioType.swigToEnum(indoorslocatorJNI.RadioReceiver_radioType_get(nativePtr, this));
  }

  public void setScanType(RadioScanType value) {
    indoorslocatorJNI.RadioReceiver_scanType_set(nativePtr, this, value.swigValue());
  }

  public RadioScanType getScanType() {
    // Native values 0 to 2 map to the three scan types; any other value throws.
    return RadioScanType.swigToEnum(indoorslocatorJNI.RadioReceiver_scanType_get(nativePtr, this));
  }

  public RadioReceiver() {
    this(indoorslocatorJNI.new_RadioReceiver(), true);
  }

}
