/*
 * Result codes for radio operations, exchanged with native code as ints 0 to 4, with RADIO_OK as
 * 0.
 */
package com.norlavik.locator;

public enum RadioStatus {
  RADIO_OK,
  RADIO_FAIL_NOT_INITIALIZED,
  RADIO_FAIL_NO_SUCH_RADIO,
  RADIO_FAIL_ILLEGAL_PARAMETER,
  RADIO_FAIL_PERMANENT;

  public final int swigValue() {
    return swigIndex;
  }

  /**
   * Because values equal positions, the first check succeeds for 0 to 4; any other value falls
   * through the scan and throws IllegalArgumentException.
   */
  public static RadioStatus swigToEnum(int swigIndex) {
    RadioStatus[] swigValues = RadioStatus.class.getEnumConstants();
    if (swigIndex < swigValues.length && swigIndex >= 0 && swigValues[swigIndex].swigIndex == swigIndex)
      return swigValues[swigIndex];
    for (RadioStatus swigEnum : swigValues)
      if (swigEnum.swigIndex == swigIndex)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioStatus.class + " with value " + swigIndex);
  }

  @SuppressWarnings("unused")
  private RadioStatus() {
    // Numbers the constants in declaration order, starting at 0.
    this.swigIndex = ValueCounter.count++;
  }

  private final int swigIndex;

  private static class ValueCounter {
    private static int count = 0;
  }
}
