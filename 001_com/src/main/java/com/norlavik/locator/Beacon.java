/*
 * Java handle over a native beacon record holding major and minor values, a uuid, a name, an RSSI
 * and a radio type. Every getter and setter reads or writes the native fields through
 * indoorslocatorJNI using the stored address, so this object keeps no Java copy of the data. The
 * public constructors allocate a native object that this wrapper owns and frees in delete or
 * finalize.
 */
package com.norlavik.locator;

public class Beacon {
  private long cPtr;
  /**
   * When true, delete frees the native object. Wrappers made by the protected constructor with
   * false only borrow it.
   */
  protected boolean swigCMemOwn;

  protected Beacon(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Beacon obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the address is then zeroed. Repeated calls,
   * including the later one from finalize, therefore free the object at most once.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Beacon(cPtr);
      }
      cPtr = 0;
    }
  }

  /**
   * Equality means the same native address, so two separately created wrappers around one native
   * beacon are equal. hashCode truncates that same address to int, which keeps it consistent with
   * equals.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Beacon) {
      Beacon other = (Beacon)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  public void setMajor_value(int value) {
    indoorslocatorJNI.Beacon_major_value_set(cPtr, this, value);
  }

  public int getMajor_value() {
    return indoorslocatorJNI.Beacon_major_value_get(cPtr, this);
  }

  public void setMinor_value(int value) {
    indoorslocatorJNI.Beacon_minor_value_set(cPtr, this, value);
  }

  public int getMinor_value() {
    return indoorslocatorJNI.Beacon_minor_value_get(cPtr, this);
  }

  public void setUuid(String value) {
    indoorslocatorJNI.Beacon_uuid_set(cPtr, this, value);
  }

  public String getUuid() {
    return indoorslocatorJNI.Beacon_uuid_get(cPtr, this);
  }

  public void setName(String value) {
    indoorslocatorJNI.Beacon_name_set(cPtr, this, value);
  }

  public String getName() {
    return indoorslocatorJNI.Beacon_name_get(cPtr, this);
  }

  public void setRssi(int value) {
    indoorslocatorJNI.Beacon_rssi_set(cPtr, this, value);
  }

  public int getRssi() {
    return indoorslocatorJNI.Beacon_rssi_get(cPtr, this);
  }

  /**
   * A null radioType throws NullPointerException at swigValue, before any native call.
   */
  public void setRadio_type(RadioType radioType) {
    indoorslocatorJNI.Beacon_radio_type_set(cPtr, this, radioType.swigValue());
  }

  public RadioType getRadio_type() {
    return RadioType.swigToEnum(indoorslocatorJNI.Beacon_radio_type_get(cPtr, this));
  }

  public Beacon() {
    this(indoorslocatorJNI.new_Beacon__SWIG_0(), true);
  }

  public Beacon(int major_value, int minor_value, String uuid, String name, int rssi) {
    this(indoorslocatorJNI.new_Beacon__SWIG_1(major_value, minor_value, uuid, name, rssi), true);
  }

}
