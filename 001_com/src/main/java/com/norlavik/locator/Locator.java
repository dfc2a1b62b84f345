/*
 * Drives a native locator built from an InputManager and a CacheManager. Callers register location
 * and context listeners, choose strategies, and tune parameters, duty cycle and route snapping,
 * then start and stop it. Each operation passes the native address and the wrapper to
 * indoorslocatorJNI, and results come back as wrappers over native containers. The constructor
 * owns its native locator, which delete() releases once.
 */
package com.norlavik.locator;

public class Locator {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected Locator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Locator obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that the finalizer thread and a caller cannot both pass the ownership check
   * and release the same native locator twice.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Locator(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Locator) {
      return ((Locator) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Addresses wider than 32 bits are truncated, so 0x80000000 becomes -2147483648; equal
    // addresses still give equal hashes.
    return (int) cPtr;
  }

  public Locator(InputManager input, CacheManager cache) {
    // Both arguments travel with their addresses, which keeps the Java objects reachable for the
    // length of the native call so their finalizers cannot release them partway through.
    this(indoorslocatorJNI.new_Locator(InputManager.getCPtr(input), input, CacheManager.getCPtr(cache), cache), true);
  }

  public CppVectorOfILocatorStrategyPtrs getStrategies() {
    // Created with ownership true, whereas getParameters below passes false, so only the strategy
    // vector wrapper is marked as owning its native data.
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.Locator_getStrategies(cPtr, this), true);
  }

  public void setStrategies(CppVectorOfILocatorStrategyPtrs strategies) {
    indoorslocatorJNI.Locator_setStrategies(cPtr, this, CppVectorOfILocatorStrategyPtrs.getCPtr(strategies), strategies);
  }

  public void addListener(ILocationListener listener) {
    // The listener goes to native code with its address; removeListener takes the same object, and
    // a null listener arrives as address 0.
    indoorslocatorJNI.Locator_addListener(cPtr, this, ILocationListener.getCPtr(listener), listener);
  }

  public void removeListener(ILocationListener listener) {
    indoorslocatorJNI.Locator_removeListener(cPtr, this, ILocationListener.getCPtr(listener), listener);
  }

  public void addContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_addContextListener(cPtr, this, IContextListener.getCPtr(listener), listener);
  }

  public void removeContextListener(IContextListener listener) {
    indoorslocatorJNI.Locator_removeContextListener(cPtr, this, IContextListener.getCPtr(listener), listener);
  }

  public void setLoopFinishedListener(LoopFinishedListener listener) {
    indoorslocatorJNI.Locator_setLoopFinishedListener(cPtr, this, LoopFinishedListener.getCPtr(listener), listener);
  }

  public void enableRouteSnapping(CppVectorOfCoordinate3D route) {
    // The caller builds the coordinate vector; setRouteSnappingThreshold and disableRouteSnapping
    // take no route, so the route is supplied only here.
    indoorslocatorJNI.Locator_enableRouteSnapping(cPtr, this, CppVectorOfCoordinate3D.getCPtr(route), route);
  }

  public void setRouteSnappingThreshold(double t) {
    indoorslocatorJNI.Locator_setRouteSnappingThreshold(cPtr, this, t);
  }

  public void disableRouteSnapping() {
    indoorslocatorJNI.Locator_disableRouteSnapping(cPtr, this);
  }

  public int getDutyCycle() {
    return indoorslocatorJNI.Locator_getDutyCycle(cPtr, this);
  }

  public void setDutyCycle(int newDutyCycle) {
    indoorslocatorJNI.Locator_setDutyCycle(cPtr, this, newDutyCycle);
  }

  public CppMapOfStringsAndStrings getParameters() {
    return new CppMapOfStringsAndStrings(indoorslocatorJNI.Locator_getParameters(cPtr, this), false);
  }

  public void setParameters(CppMapOfStringsAndStrings parameters) {
    indoorslocatorJNI.Locator_setParameters(cPtr, this, CppMapOfStringsAndStrings.getCPtr(parameters), parameters);
  }

  public void setParameter(String key, String value) {
    indoorslocatorJNI.Locator_setParameter(cPtr, this, key, value);
  }

  public void forceBuilding(long buildingId) {
    // The building ID is a Java long passed unchanged, with no check on the Java side.
    indoorslocatorJNI.Locator_forceBuilding(cPtr, this, buildingId);
  }

  public void start() {
    indoorslocatorJNI.Locator_start(cPtr, this);
  }

  public void stop() {
    indoorslocatorJNI.Locator_stop(cPtr, this);
  }

  public boolean isRunning() {
    return indoorslocatorJNI.Locator_isRunning(cPtr, this);
  }

  public void setClock(IClock clock) {
    indoorslocatorJNI.Locator_setClock(cPtr, this, IClock.getCPtr(clock), clock);
  }

  public void useRealClock() {
    indoorslocatorJNI.Locator_useRealClock(cPtr, this);
  }

  public void enablePredefinedRouteSnapping() {
    indoorslocatorJNI.Locator_enablePredefinedRouteSnapping(cPtr, this);
  }

  public void setPredefinedRouteSnappingThreshold(double t) {
    indoorslocatorJNI.Locator_setPredefinedRouteSnappingThreshold(cPtr, this, t);
  }

  public void disablePredefinedRouteSnapping() {
    indoorslocatorJNI.Locator_disablePredefinedRouteSnapping(cPtr, this);
  }

  public boolean isPredefinedRouteSnappingEnabled() {
    return indoorslocatorJNI.Locator_isPredefinedRouteSnappingEnabled(cPtr, this);
  }

}
