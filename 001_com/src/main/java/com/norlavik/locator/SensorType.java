/*
 * Sensor kinds are numbered by declaration order and converted to and from native ints through
 * swigValue() and swigToEnum().
 */
package com.norlavik.locator;

public enum SensorType {
  SENSOR_ACCELERATION_VECTOR,
  SENSOR_ACCELERATION,
  SENSOR_MAGNETIC_FIELD,
  SENSOR_ORIENTATION,
  SENSOR_GYROSCOPE,
  SENSOR_LIGHT,
  SENSOR_PRESSURE,
  SENSOR_PROXIMITY,
  SENSOR_GRAVITY,
  SENSOR_LINEAR_ACCELERATION,
  SENSOR_ROTATION_QUATERNION,
  SENSOR_ROTATION_EULER,
  SENSOR_RELATIVE_HUMIDITY,
  SENSOR_AMBIENT_TEMPERATURE,
  SENSOR_MAGNETIC_FIELD_UNCALIBRATED,
  SENSOR_GAME_ROTATION_VECTOR,
  SENSOR_GYROSCOPE_UNCALIBRATED,
  SENSOR_SIGNIFICANT_MOTION,
  SENSOR_STEP_DETECTOR,
  SENSOR_STEP_COUNTER,
  SENSOR_RESAMPLED_ACCELERATION,
  SENSOR_MOVEMENT,
  SENSOR_WALKING,
  SENSOR_BUTTERWORTH_FILTERED_ACCELERATION,
  SENSOR_DEVICE_ORIENTATION,
  SENSOR_HEADING,
  /**
   * This is the last of 27 constants, so its value is 26, the count of constants before it.
   * swigToEnum(26) returns it rather than throwing.
   */
  SENSOR_SIZE_OF_ENUM;

  public final int swigValue() {
    return swigValue;
  }

  public static SensorType swigToEnum(int swigValue) {
    SensorType[] swigValues = SensorType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SensorType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SensorType.class + " with value " + swigValue);
  }

  private SensorType() {
    // Each constant takes the counter's next value, from SENSOR_ACCELERATION_VECTOR at 0 through
    // SENSOR_HEADING at 25. Inserting or reordering constants shifts every later int that is sent
    // to native code.
    this.swigValue = TypeValueCounter.nextValue++;
  }

  private static class TypeValueCounter { private static int nextValue = 0; }

  private final int swigValue;
}
