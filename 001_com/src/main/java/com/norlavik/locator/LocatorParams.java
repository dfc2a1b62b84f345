/*
 * Reads named string constants of a native parameter class through static getters, each of which
 * calls indoorslocatorJNI afresh with no caching on the Java side. Because the getters are static,
 * no instance is needed to read them. The public constructor still creates an owned native object,
 * which delete() or the finalizer releases. The instance part uses the same address, ownership,
 * equality and hash scheme as the other wrappers.
 */
package com.norlavik.locator;

/**
 * A Class to be able to access Locator Parameters
 */
public class LocatorParams {
  /**
   * Native address of this instance, set to 0 once delete() has run; getCPtr also reports 0 for
   * null.
   */
  private long cPtr;
  /**
   * When false, delete() only forgets the address and releases nothing.
   */
  protected boolean swigCMemOwn;

  protected LocatorParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(LocatorParams obj) {
    // Static so that it can take null, mapping it to 0 instead of throwing.
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Checking cPtr first makes a second delete() a no-op, which matters because the finalizer
    // calls it again after any explicit call.
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_LocatorParams(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof LocatorParams) {
      // Compares addresses only, so two LocatorParams wrappers are equal exactly when they point
      // at the same native object.
      return ((LocatorParams) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // The cast keeps the low 32 bits, so 0x100000008 hashes to 8; distinct addresses may share a
    // hash, and equals still tells them apart.
    return (int) cPtr;
  }

  public static String getKRadioDataWriterPath() {
    // Each getter returns a String from its own native entry point; a caller reading one in a loop
    // can keep the result in a local instead of crossing JNI each time.
    return indoorslocatorJNI.LocatorParams_kRadioDataWriterPath_get();
  }

  public static String getKSensorDataAccelerationWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataAccelerationWriterPath_get();
  }

  public static String getKSensorDataRotationEulerWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataRotationEulerWriterPath_get();
  }

  public static String getKSensorDataStepDetectorWriterPath() {
    return indoorslocatorJNI.LocatorParams_kSensorDataStepDetectorWriterPath_get();
  }

  public static String getKLocationWriterPath() {
    return indoorslocatorJNI.LocatorParams_kLocationWriterPath_get();
  }

  public static String getKLocatorRecordingPath() {
    return indoorslocatorJNI.LocatorParams_kLocatorRecordingPath_get();
  }

  public static String getKProximityThreshold() {
    return indoorslocatorJNI.LocatorParams_kProximityThreshold_get();
  }

  public static String getKEnableKalman() {
    return indoorslocatorJNI.LocatorParams_kEnableKalman_get();
  }

  public static String getKStrictAvoidDeadzoneFilter() {
    return indoorslocatorJNI.LocatorParams_kStrictAvoidDeadzoneFilter_get();
  }

  public static String getKFOVSigma() {
    return indoorslocatorJNI.LocatorParams_kFOVSigma_get();
  }

  public static String getKFOVGamma() {
    return indoorslocatorJNI.LocatorParams_kFOVGamma_get();
  }

  public static String getKEnableFOV() {
    return indoorslocatorJNI.LocatorParams_kEnableFOV_get();
  }

  public static String getKAccuracyFilterVariance() {
    return indoorslocatorJNI.LocatorParams_kAccuracyFilterVariance_get();
  }

  public static String getKAccuracyFilterIterations() {
    return indoorslocatorJNI.LocatorParams_kAccuracyFilterIterations_get();
  }

  public static String getKOverscanTime() {
    return indoorslocatorJNI.LocatorParams_kOverscanTime_get();
  }

  public static String getKEmulatedScanRate() {
    return indoorslocatorJNI.LocatorParams_kEmulatedScanRate_get();
  }

  public static String getKEnableDeadZoneFilter() {
    return indoorslocatorJNI.LocatorParams_kEnableDeadZoneFilter_get();
  }

  public static String getKStabilizationSignificantRange() {
    return indoorslocatorJNI.LocatorParams_kStabilizationSignificantRange_get();
  }

  public static String getKStabilizationSignificantRangeNotMoving() {
    return indoorslocatorJNI.LocatorParams_kStabilizationSignificantRangeNotMoving_get();
  }

  public static String getKEnableLocatorRecorder() {
    return indoorslocatorJNI.LocatorParams_kEnableLocatorRecorder_get();
  }

  public static String getKForceLoadAllClusters() {
    return indoorslocatorJNI.LocatorParams_kForceLoadAllClusters_get();
  }

  public static String getKSnapToBeaconThreshold() {
    return indoorslocatorJNI.LocatorParams_kSnapToBeaconThreshold_get();
  }

  public static String getKForceMapLocationMode() {
    // getKForceMapLocationMode and the None, Always and Improvement getters after it are separate
    // native reads; this class does not link them to one another.
    return indoorslocatorJNI.LocatorParams_kForceMapLocationMode_get();
  }

  public static String getKForceMapLocationModeNone() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeNone_get();
  }

  public static String getKForceMapLocationModeAlways() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeAlways_get();
  }

  public static String getKForceMapLocationModeImprovement() {
    return indoorslocatorJNI.LocatorParams_kForceMapLocationModeImprovement_get();
  }

  public static String getKEnableGPSFallback() {
    return indoorslocatorJNI.LocatorParams_kEnableGPSFallback_get();
  }

  public static String getKGPSFallbackThreshold() {
    return indoorslocatorJNI.LocatorParams_kGPSFallbackThreshold_get();
  }

  public static String getKGPSAccuracyThreshold() {
    return indoorslocatorJNI.LocatorParams_kGPSAccuracyThreshold_get();
  }

  public static String getKGPSFloorLevel() {
    return indoorslocatorJNI.LocatorParams_kGPSFloorLevel_get();
  }

  public static String getKRecordingServerBaseUrl() {
    return indoorslocatorJNI.LocatorParams_kRecordingServerBaseUrl_get();
  }

  public static String getKClampAccuracyEnabled() {
    return indoorslocatorJNI.LocatorParams_kClampAccuracyEnabled_get();
  }

  public static String getKUseClassicKNN() {
    return indoorslocatorJNI.LocatorParams_kUseClassicKNN_get();
  }

  public static String getKTXStatisticsGeneratorWeighterOffset() {
    return indoorslocatorJNI.LocatorParams_kTXStatisticsGeneratorWeighterOffset_get();
  }

  public static String getKTXStatisticsGeneratorWeighterSteepness() {
    return indoorslocatorJNI.LocatorParams_kTXStatisticsGeneratorWeighterSteepness_get();
  }

  public static String getKEnableLESMode() {
    return indoorslocatorJNI.LocatorParams_kEnableLESMode_get();
  }

  public static String getKUseFootrule() {
    return indoorslocatorJNI.LocatorParams_kUseFootrule_get();
  }

  public LocatorParams() {
    // Takes no arguments and creates an owned (true) native object, though every getter above is
    // static and does not use it.
    this(indoorslocatorJNI.new_LocatorParams(), true);
  }

}
