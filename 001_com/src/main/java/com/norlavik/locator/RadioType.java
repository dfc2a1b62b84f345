/*
 * Radio kinds whose int values are set explicitly and are not contiguous: 0, 4 and 5.
 */
package com.norlavik.locator;

public enum RadioType {
  RADIO_WIFI(0),
  RADIO_BLUETOOTH_LE(4),
  RADIO_IBEACON(5);

  public final int swigValue() {
    return swigIndex;
  }

  /**
   * Positions and values differ, so only 0 takes the fast path, and 4 and 5 are found by the scan.
   * A value of 1 passes the length check but does not match, so it is scanned and throws
   * IllegalArgumentException.
   */
  public static RadioType swigToEnum(int swigIndex) {
    RadioType[] swigValues = RadioType.class.getEnumConstants();
    if (swigIndex < swigValues.length && swigIndex >= 0 && swigValues[swigIndex].swigIndex == swigIndex)
      return swigValues[swigIndex];
    for (RadioType swigEnum : swigValues)
      if (swigEnum.swigIndex == swigIndex)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioType.class + " with value " + swigIndex);
  }

  /**
   * Stores the explicit value given with each constant instead of a counter value.
   */
  private RadioType(int swigIndex) {
    this.swigIndex = swigIndex;
    ValueCounter.count = swigIndex + 1;
  }

  private final int swigIndex;

  private static class ValueCounter {
    private static int count = 0;
  }
}
