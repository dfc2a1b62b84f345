/*
 * Scan modes exchanged with native code as ints 0, 1 and 2, in declaration order.
 */
package com.norlavik.locator;

public enum RadioScanType {
  RADIO_NO_SCANS,
  RADIO_ESTIMATED_SCANS,
  RADIO_PLATFORM_SCANS;

  public final int swigValue() {
    return swigIndex;
  }

  /**
   * Tries the array position first, then a full scan, and then throws IllegalArgumentException;
   * for example, 1 gives RADIO_ESTIMATED_SCANS.
   */
  public static RadioScanType swigToEnum(int swigIndex) {
    RadioScanType[] swigValues = RadioScanType.class.getEnumConstants();
    if (swigIndex < swigValues.length && swigIndex >= 0 && swigValues[swigIndex].swigIndex == swigIndex)
      return swigValues[swigIndex];
    for (RadioScanType swigEnum : swigValues)
      if (swigEnum.swigIndex == swigIndex)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioScanType.class + " with value " + swigIndex);
  }

  @SuppressWarnings("unused")
  private RadioScanType() {
    // Each constant takes the next counter value, starting at 0.
    this.swigIndex = ValueCounter.count++;
  }

  private final int swigIndex;

  private static class ValueCounter {
    private static int count = 0;
  }
}
