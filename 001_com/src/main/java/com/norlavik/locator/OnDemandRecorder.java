/*
 * Controls a native recorder. A listener is attached with setListener, metadata strings are added
 * under keys, and recording is driven through start, stop, finish and cancel. Single radio types
 * can be switched on or off. getAvailableData returns a separate native struct of five boolean
 * flags, wrapped in the nested AvailableData class.
 */
package com.norlavik.locator;

public class OnDemandRecorder {
  private long nativePtr;
  /**
   * This flag is private here, unlike the protected flag in the nested class, so subclasses cannot
   * change this wrapper's ownership.
   */
  private boolean swigCMemOwn;

  protected OnDemandRecorder(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  protected static long getCPtr(OnDemandRecorder obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the recorder only when owned, then zeroes the address so that repeated calls and
   * finalize do nothing.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_OnDemandRecorder(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof OnDemandRecorder) {
      return ((OnDemandRecorder) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  /**
   * Truncates the address to its low 32 bits, so different addresses can share a hash.
   */
  public int hashCode() {
    return (int) nativePtr;
  }

  /**
   * Wraps its own native struct with a separate address and ownership flag; its flags are read and
   * written through indoorslocatorJNI and are not held in Java.
   */
  public static class AvailableData {
    private long nativePtr;
    protected boolean swigCMemOwn;

    protected AvailableData(long objPtr, boolean bMemoryOwn) {
      swigCMemOwn = bMemoryOwn;
      nativePtr = objPtr;
    }

    protected static long getCPtr(AvailableData obj) {
      return (obj == null) ? 0 : obj.nativePtr;
    }

    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }

    /**
     * Follows the same release rule as the outer class: free only when owned, then zero the
     * address.
     */
    public synchronized void delete() {
      if (nativePtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          indoorslocatorJNI.delete_OnDemandRecorder_AvailableData(nativePtr);
        }
        nativePtr = 0;
      }
    }

    public boolean equals(Object obj) {
      if (obj instanceof AvailableData) {
        return ((AvailableData) obj).nativePtr == this.nativePtr;
      } else {
        return false;
      }
    }

    public int hashCode() {
      return (int) nativePtr;
    }

    public void setRadio_data_available(boolean value) {
      indoorslocatorJNI.OnDemandRecorder_AvailableData_radio_data_available_set(nativePtr, this, value);
    }

    public boolean getRadio_data_available() {
      return indoorslocatorJNI.OnDemandRecorder_AvailableData_radio_data_available_get(nativePtr, this);
    }

    public void setGround_thruth_available(boolean value) {
      indoorslocatorJNI.OnDemandRecorder_AvailableData_ground_thruth_available_set(nativePtr, this, value);
    }

    public boolean getGround_thruth_available() {
      return indoorslocatorJNI.OnDemandRecorder_AvailableData_ground_thruth_available_get(nativePtr, this);
    }

    public void setRotation_data_available(boolean value) {
      indoorslocatorJNI.OnDemandRecorder_AvailableData_rotation_data_available_set(nativePtr, this, value);
    }

    public boolean getRotation_data_available() {
      return indoorslocatorJNI.OnDemandRecorder_AvailableData_rotation_data_available_get(nativePtr, this);
    }

    public void setSteps_available(boolean value) {
      indoorslocatorJNI.OnDemandRecorder_AvailableData_steps_available_set(nativePtr, this, value);
    }

    public boolean getSteps_available() {
      return indoorslocatorJNI.OnDemandRecorder_AvailableData_steps_available_get(nativePtr, this);
    }

    public void setAcceleration_available(boolean value) {
      indoorslocatorJNI.OnDemandRecorder_AvailableData_acceleration_available_set(nativePtr, this, value);
    }

    public boolean getAcceleration_available() {
      return indoorslocatorJNI.OnDemandRecorder_AvailableData_acceleration_available_get(nativePtr, this);
    }

    /**
     * Creates an owned native struct, which delete or finalize frees.
     */
    public AvailableData() {
      this(indoorslocatorJNI.new_OnDemandRecorder_AvailableData(), true);
    }

  }

  /**
   * A null listener reaches the native side as address 0.
   */
  public void setListener(IOnDemandRecorderListener listener) {
    indoorslocatorJNI.OnDemandRecorder_setListener(nativePtr, this, IOnDemandRecorderListener.getCPtr(listener), listener);
  }

  /**
   * The metadata value comes before its key in the argument order.
   */
  public void addMetadata(String metadata, String key) {
    indoorslocatorJNI.OnDemandRecorder_addMetadata(nativePtr, this, metadata, key);
  }

  public void start() {
    indoorslocatorJNI.OnDemandRecorder_start(nativePtr, this);
  }

  public void stop() {
    indoorslocatorJNI.OnDemandRecorder_stop(nativePtr, this);
  }

  public void finish() {
    indoorslocatorJNI.OnDemandRecorder_finish(nativePtr, this);
  }

  public void cancel() {
    indoorslocatorJNI.OnDemandRecorder_cancel(nativePtr, this);
  }

  /**
   * Each call wraps a fresh address with ownership true, so every returned object frees the native
   * object it was given when deleted or finalized.
   */
  public AvailableData getAvailableData() {
    return new AvailableData(indoorslocatorJNI.OnDemandRecorder_getAvailableData(nativePtr, this), true);
  }

  /**
   * radioType.swigValue() runs in Java first, so a null radioType throws NullPointerException
   * before any native call; RADIO_BLUETOOTH_LE is sent as 4.
   */
  public void setRadioTypeEnabled(RadioType radioType, boolean enable) {
    indoorslocatorJNI.OnDemandRecorder_setRadioTypeEnabled(nativePtr, this, radioType.swigValue(), enable);
  }

}
