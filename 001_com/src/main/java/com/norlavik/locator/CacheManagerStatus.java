/*
 * Maps native cache status integers to constants numbered in declaration order: SUCCESS 0,
 * CANCELED 1, FAIL_NO_SUCH_BUILDING 2, FAIL_NETWORK 3, FAIL 4.
 */
package com.norlavik.locator;

public enum CacheManagerStatus {
  SUCCESS,
  CANCELED,
  FAIL_NO_SUCH_BUILDING,
  FAIL_NETWORK,
  FAIL;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, then scans all constants. A value of 7 passes neither
   * check and throws IllegalArgumentException.
   */
  public static CacheManagerStatus swigToEnum(int swigValue) {
    CacheManagerStatus[] swigValues = CacheManagerStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CacheManagerStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CacheManagerStatus.class + " with value " + swigValue);
  }

  private CacheManagerStatus() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  /**
   * A nested holder is needed because an enum constructor cannot read the enum's own non-constant
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
