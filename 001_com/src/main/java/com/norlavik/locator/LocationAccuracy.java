/*
 * Maps four accuracy levels to the integers 0 to 3, in declaration order, for exchange with native
 * code, and converts an integer back.
 */
package com.norlavik.locator;

/**
 * Accuracy levels for location updates, from opportunistic to high.
 */
@SuppressWarnings("rawtypes")
public enum LocationAccuracy {
  LOCATION_OPPORTUNISTIC,
  LOCATION_LOW,
  LOCATION_MEDIUM,
  LOCATION_HIGH;

  public final int swigValue() {
    return swigValue;
  }

  public static LocationAccuracy swigToEnum(int swigValue) {
    LocationAccuracy[] swigValues = LocationAccuracy.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocationAccuracy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocationAccuracy.class + " with value " + swigValue);
  }

  private LocationAccuracy() {
    // An enum constructor cannot read the enum's own static fields, so the counter lives in the
    // SwigNext holder; reordering the constants renumbers them.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
