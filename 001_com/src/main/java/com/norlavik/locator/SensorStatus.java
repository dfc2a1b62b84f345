/*
 * Sensor status codes are numbered 0 to 3 in declaration order, and swigValue() and swigToEnum()
 * convert them for native calls.
 */
package com.norlavik.locator;

public enum SensorStatus {
  SENSOR_OK,
  SENSOR_FAIL_NO_SUCH_TYPE,
  SENSOR_FAIL_RETRY,
  SENSOR_FAIL_PERMANENT;

  public final int swigValue() {
    return swigValue;
  }

  public static SensorStatus swigToEnum(int swigValue) {
    SensorStatus[] swigValues = SensorStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorStatus.class + " with value " + swigValue);
  }

  private SensorStatus() {
    // Enum constructors can't read the enum's own static fields, so the counter lives in a nested
    // class. SENSOR_OK gets 0 and SENSOR_FAIL_PERMANENT gets 3.
    this.swigValue = StatusValueCounter.nextValue++;
  }

  private static class StatusValueCounter { private static int nextValue = 0; }

  private final int swigValue;
}
