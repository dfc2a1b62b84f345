/*
 * Gives static access to native constants for unit conversion and Earth geometry, each read
 * through JNI on every call, plus a name lookup for a RadioType.
 */
package com.norlavik.locator;

public class indoorslocator {
  public static double getMETER_TO_MILLIMETER() {
    return indoorslocatorJNI.METER_TO_MILLIMETER_get();
  }

  public static double getMILLIMETER_TO_METER() {
    return indoorslocatorJNI.MILLIMETER_TO_METER_get();
  }

  public static double getEARTH_MAJOR_RADIUS() {
    return indoorslocatorJNI.EARTH_MAJOR_RADIUS_get();
  }

  public static double getEARTH_FLATTENING() {
    return indoorslocatorJNI.EARTH_FLATTENING_get();
  }

  public static double getEARTH_MINOR_RADIUS() {
    return indoorslocatorJNI.EARTH_MINOR_RADIUS_get();
  }

  public static double getEARTH_MEAN_RADIUS() {
    return indoorslocatorJNI.EARTH_MEAN_RADIUS_get();
  }

  public static double getEARTH_ECCENTRICITY_SQUARED() {
    return indoorslocatorJNI.EARTH_ECCENTRICITY_SQUARED_get();
  }

  public static String toString(RadioType type) {
    // The enum's own int is passed, not its ordinal, and a null type throws NullPointerException
    // before the native call is made.
    return indoorslocatorJNI.toString(type.swigValue());
  }

}
