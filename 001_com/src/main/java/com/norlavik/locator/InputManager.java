/*
 * Holds a native input-manager object by its address and passes its operations to
 * indoorslocatorJNI along with the Java wrapper itself. The public constructor takes radio,
 * sensor, location and cache providers and builds an owned native instance. init, the settings
 * methods and the scan-rate methods then act on that instance. Settings are read through typed
 * readSetting overloads or as a whole map, and written one key at a time or as a map.
 */
package com.norlavik.locator;

public class InputManager {
  private long cPtr;
  /**
   * True only when delete() must release the native object; it is cleared before the release, so
   * the release happens at most once.
   */
  protected boolean swigCMemOwn;

  protected InputManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(InputManager obj) {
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
        indoorslocatorJNI.delete_InputManager(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof InputManager) {
      return ((InputManager) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Keeps the low 32 bits of the address, so 0x100000010 gives 16; wrappers that are equal by
    // address always hash alike.
    return (int) cPtr;
  }

  public InputManager(IRadioProvider radioProvider, ISensorProvider sensorProvider, ILocationProvider locationProvider, ICacheManager cache) {
    // Each provider is passed beside its address, which keeps the Java object reachable during the
    // native call; the new instance is owned (true).
    this(indoorslocatorJNI.new_InputManager(IRadioProvider.getCPtr(radioProvider), radioProvider, ISensorProvider.getCPtr(sensorProvider), sensorProvider, ILocationProvider.getCPtr(locationProvider), locationProvider, ICacheManager.getCPtr(cache), cache), true);
  }

  public void init() {
    indoorslocatorJNI.InputManager_init(cPtr, this);
  }

  public CppMapOfStringsAndStrings getSettings() {
    return new CppMapOfStringsAndStrings(indoorslocatorJNI.InputManager_getSettings(cPtr, this), false);
  }

  public String readSetting(String key) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_0(cPtr, this, key);
  }

  public String readSetting(String key, String def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_1(cPtr, this, key, def);
  }

  /**
   * The overload is chosen from the Java type of def: readSetting(k, 5) calls the int version, 5L
   * the long one, 5.0 the double one and 5.0f the float one.
   */
  public double readSetting(String key, double def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_2(cPtr, this, key, def);
  }

  public float readSetting(String key, float def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_3(cPtr, this, key, def);
  }

  public boolean readSetting(String key, boolean def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_4(cPtr, this, key, def);
  }

  public int readSetting(String key, int def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_5(cPtr, this, key, def);
  }

  public long readSetting(String key, long def) {
    return indoorslocatorJNI.InputManager_readSetting__SWIG_6(cPtr, this, key, def);
  }

  public void setSettings(CppMapOfStringsAndStrings settings) {
    indoorslocatorJNI.InputManager_setSettings(cPtr, this, CppMapOfStringsAndStrings.getCPtr(settings), settings);
  }

  public void writeSetting(String key, String value) {
    indoorslocatorJNI.InputManager_writeSetting(cPtr, this, key, value);
  }

  public void setEmulatedScanRate(int ms) {
    indoorslocatorJNI.InputManager_setEmulatedScanRate(cPtr, this, ms);
  }

  public int getEmulatedScanRate() {
    return indoorslocatorJNI.InputManager_getEmulatedScanRate(cPtr, this);
  }

}
