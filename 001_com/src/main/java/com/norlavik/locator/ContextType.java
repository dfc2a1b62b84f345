/*
 * Maps the native context integers 0, 1 and 2 to STATIONARY, MOVING and WALKING, with each value
 * given explicitly on its constant.
 */
package com.norlavik.locator;

public enum ContextType {
  STATIONARY(0),
  MOVING(1),
  WALKING(2);

  public final int swigValue() {
    return swigValue;
  }

  /**
   * swigToEnum(2) returns WALKING through the index check, while 3 or -1 throws
   * IllegalArgumentException.
   */
  public static ContextType swigToEnum(int swigValue) {
    ContextType[] swigValues = ContextType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ContextType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ContextType.class + " with value " + swigValue);
  }

  private ContextType(int swigValue) {
    this.swigValue = swigValue;
    // Records the next free value, although every constant here passes its own.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
