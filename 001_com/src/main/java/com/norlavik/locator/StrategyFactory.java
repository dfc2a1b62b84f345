/*
 * Exposes native builders for lists of locator strategies. Each static getter passes an
 * InputManager's pointer and Java object to JNI and wraps the returned vector with ownership set
 * to true. An instance only holds the native object made by the no-arg constructor, which delete()
 * or finalize() releases once.
 */
package com.norlavik.locator;

public class StrategyFactory {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected StrategyFactory(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(StrategyFactory obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership drops before the native delete and the handle is zeroed afterwards, so a finalize()
   * that follows an explicit delete() does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_StrategyFactory(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof StrategyFactory)
      equal = ((StrategyFactory)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public StrategyFactory() {
    this(indoorslocatorJNI.new_StrategyFactory(), true);
  }

  public static CppVectorOfILocatorStrategyPtrs getProximityOnlyStrategies(InputManager input) {
    // Unlike RecorderFactory's getters, there is no zero check here: a zero result still yields a
    // wrapper that holds 0 and is marked as owner.
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getProximityOnlyStrategies(InputManager.getCPtr(input), input), true);
  }

  public static CppVectorOfILocatorStrategyPtrs getKNNOnlyStrategies(InputManager input) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getKNNOnlyStrategies(InputManager.getCPtr(input), input), true);
  }

  public static CppVectorOfILocatorStrategyPtrs getGroundTruthDebugStrategies(InputManager input) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getGroundTruthDebugStrategies(InputManager.getCPtr(input), input), true);
  }

  public static CppVectorOfILocatorStrategyPtrs getBufferCombinerStrategies(InputManager input) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getBufferCombinerStrategies(InputManager.getCPtr(input), input), true);
  }

  public static CppVectorOfILocatorStrategyPtrs getFingerprintingStrategies(InputManager input) {
    return new CppVectorOfILocatorStrategyPtrs(indoorslocatorJNI.StrategyFactory_getFingerprintingStrategies(InputManager.getCPtr(input), input), true);
  }

}
