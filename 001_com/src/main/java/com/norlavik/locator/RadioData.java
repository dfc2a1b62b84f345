/*
 * Holds one radio reading in a native object: a bssid kept as a long, an ssid string, a timestamp
 * and an integer rssi. Each value is read and written through indoorslocatorJNI using nativePtr.
 * The public constructor creates an owned native object, which delete or finalize frees once.
 */
package com.norlavik.locator;

public class RadioData {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected RadioData(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  protected static long getCPtr(RadioData obj) {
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
        indoorslocatorJNI.delete_RadioData(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * Two wrappers are equal only when they hold the same native address, even if their field values
   * match.
   */
  public boolean equals(Object obj) {
    if (obj instanceof RadioData) {
      return ((RadioData) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  /**
   * Keeps only the low 32 bits of the address, so distinct addresses can collide.
   */
  public int hashCode() {
    return (int) nativePtr;
  }

  public void setBssid(long value) {
    indoorslocatorJNI.RadioData_bssid_set(nativePtr, this, value);
  }

  public long getBssid() {
    return indoorslocatorJNI.RadioData_bssid_get(nativePtr, this);
  }

  public void setSsid(String value) {
    indoorslocatorJNI.RadioData_ssid_set(nativePtr, this, value);
  }

  public String getSsid() {
    return indoorslocatorJNI.RadioData_ssid_get(nativePtr, this);
  }

  public void setTimestamp(long value) {
    indoorslocatorJNI.RadioData_timestamp_set(nativePtr, this, value);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.RadioData_timestamp_get(nativePtr, this);
  }

  public void setRssi(int value) {
    indoorslocatorJNI.RadioData_rssi_set(nativePtr, this, value);
  }

  public int getRssi() {
    return indoorslocatorJNI.RadioData_rssi_get(nativePtr, this);
  }

  public RadioData() {
    this(indoorslocatorJNI.new_RadioData(), true);
  }

}
