/*
 * Priority levels passed to native code as ints 0, 1 and 2, in declaration order.
 */
package com.norlavik.locator;

public enum RadioPriority {
  RADIO_PRIORITY_OFF,
  RADIO_PRIORITY_NORMAL,
  RADIO_PRIORITY_HIGH;

  public final int swigValue() {
    return swigIndex;
  }

  /**
   * The fast path returns the constant at the given position; for example, 2 gives
   * RADIO_PRIORITY_HIGH, while -1 or 3 fails both checks and throws IllegalArgumentException.
   */
  public static RadioPriority swigToEnum(int swigIndex) {
    RadioPriority[] swigValues = RadioPriority.class.getEnumConstants();
    if (swigIndex < swigValues.length && swigIndex >= 0 && swigValues[swigIndex].swigIndex == swigIndex)
      return swigValues[swigIndex];
    for (RadioPriority swigEnum : swigValues)
      if (swigEnum.swigIndex == swigIndex)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RadioPriority.class + " with value " + swigIndex);
  }

  @SuppressWarnings("unused")
  private RadioPriority() {
    // Numbers the constants in declaration order, starting from 0.
    this.swigIndex = ValueCounter.count++;
  }

  private final int swigIndex;

  private static class ValueCounter {
    private static int count = 0;
  }
}
