/*
 * Gives each sensor accuracy level an explicit int for native calls, and swigValue() and
 * swigToEnum() convert in both directions.
 */
package com.norlavik.locator;

public enum SensorAccuracy {
  HIGH(3),
  MEDIUM(2),
  LOW(1),
  UNRELIABLE(0),
  UNKNOWN(-1);

  public final int swigValue() {
    return swigValue;
  }

  public static SensorAccuracy swigToEnum(int swigValue) {
    SensorAccuracy[] swigValues = SensorAccuracy.class.getEnumConstants();
    // The index shortcut works only when a value equals its position. For 0, position 0 holds HIGH
    // with value 3, so the loop returns UNRELIABLE; -1 skips straight to the loop, and 5 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorAccuracy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorAccuracy.class + " with value " + swigValue);
  }

  private SensorAccuracy(int swigValue) {
    this.swigValue = swigValue;
    AccuracyValueCounter.nextValue = swigValue+1;
  }

  private static class AccuracyValueCounter { private static int nextValue = 0; }

  private final int swigValue;
}
