/*
 * Drives native location tracking, built from building, location, radio, sensor and calibration
 * providers and run with start and stop. It takes listeners for location and context events.
 * Strategies, a duty cycle, string parameters, a network manager and a clock are forwarded to
 * indoorslocatorJNI with this locator's handle. The wrapper stores only the handle and ownership
 * flag, so it keeps no reference to the providers or listeners handed in.
 */
package com.norlavik.locator;

public class Locator {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Locator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Locator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Locator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Locator)
      equal = ((Locator)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  /**
   * A null provider is passed as handle 0. Callers must keep each provider reachable, since an
   * owning wrapper such as IBuildingProvider frees its native object when finalized.
   */
  public Locator(IBuildingProvider buildingProvider, ILocationProvider locationProvider, IRadioProvider radioProvider, ISensorProvider sensorProvider, ICalibrationProvider calibrationProvider) {
    this(indoorslocatorJNI.new_Locator(IBuildingProvider.getCPtr(buildingProvider), buildingProvider, ILocationProvider.getCPtr(locationProvider), locationProvider, IRadioProvider.getCPtr(radioProvider), radioProvider, ISensorProvider.getCPtr(sensorProvider), sensorProvider, ICalibrationProvider.getCPtr(calibrationProvider), calibrationProvider), true);
  }
  
  public void setNetworkManager(NetworkManager nm) {
    indoorslocatorJNI.Locator_setNetworkManager(swigCPtr, this, NetworkManager.getCPtr(nm), nm);
  }
  
  /**
   * Each call returns a new wrapper that owns its native vector and should be freed with delete.
   */
  public CppVectorOfILocatorStrategyPtrs getStrategies() {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.Locator_getStrategies(swigCPtr, this), true);
  }
  
  public void setStrategies(CppVectorOfILocatorStrategyPtrs strategies) {
    indoorslocatorJNI.Locator_setStrategies(swigCPtr, this, CppVectorOfILocatorStrategyPtrs.getCPtr(strategies), strategies);
  }
  
  /**
   * Only the handle reaches the native side, so the listener must stay reachable until
   * removeListener is called.
   */
  public void addListener(ILocationListener listener) {
    indoorslocatorJNI.Locator_addListener(swigCPtr, this, ILocationListener.getCPtr(listener), listener);
  }
  
  public void removeListener(ILocationListener listener) {
    indoorslocatorJNI.Locator_removeListener(swigCPtr, this, ILocationListener.getCPtr(listener), listener);
  }
  
  public void addContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_addContextListener(swigCPtr, this, IContextListener.getCPtr(listener), listener);
  }
  
  public void removeContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_removeContextListener(swigCPtr, this, IContextListener.getCPtr(listener), listener);
  }
  
  public int getDutyCycle() {
    return indoorslocatorJNI.Locator_getDutyCycle(swigCPtr, this);
  }
  
  public void setDutyCycle(int dutyCycle) {
    indoorslocatorJNI.Locator_setDutyCycle(swigCPtr, this, dutyCycle);
  }
  
  /**
   * A 0 handle becomes null; otherwise the wrapper does not own the manager, so deleting it leaves
   * the native object alone.
   */
  public InputManager getInputManager() {
    long cPtr = indoorslocatorJNI.Locator_getInputManager(swigCPtr, this);
    return (cPtr == 0) ? null : new InputManager(cPtr, false);
  }
  
  /**
   * Wrapped without ownership, unlike getStrategies, so delete on the returned map does not free
   * the native map.
   */
  public CppMapOfStringsAndStrings getParameters() {
    return new CppMapOfStringsAndStrings(indoorslocatorJNI.Locator_getParameters(swigCPtr, this), false);
  }
  
  public void setParameters(CppMapOfStringsAndStrings p) {
    indoorslocatorJNI.Locator_setParameters(swigCPtr, this, CppMapOfStringsAndStrings.getCPtr(p), p);
  }
  
  /**
   * Sets one name and value pair as strings, whereas setParameters passes a whole map.
   */
  public void setParameter(String name, String value) {
    indoorslocatorJNI.Locator_setParameter(swigCPtr, this, name, value);
  }
  
  public void start() {
    indoorslocatorJNI.Locator_start(swigCPtr, this);
  }
  
  public void stop() {
    indoorslocatorJNI.Locator_stop(swigCPtr, this);
  }
  
  public boolean isRunning() {
    return indoorslocatorJNI.Locator_isRunning(swigCPtr, this);
  }
  
  /**
   * A null clock is passed as handle 0; useRealClock is the call that takes no clock argument.
   */
  public void setClock(IClock c) {
    indoorslocatorJNI.Locator_setClock(swigCPtr, this, IClock.getCPtr(c), c);
  }
  
  public void useRealClock() {
    indoorslocatorJNI.Locator_useRealClock(swigCPtr, this);
  }
  
}
