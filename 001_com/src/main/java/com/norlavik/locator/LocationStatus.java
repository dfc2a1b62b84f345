package com.norlavik.locator;

@SuppressWarnings("rawtypes")
public enum LocationStatus {
  LOCATION_OK,
  LOCATION_FAIL_RETRY,
  LOCATION_FAIL_PERMANENT;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * This tries a direct index first, then a scan. It throws IllegalArgumentException for any value
   * outside 0 to 2.
   */
  public static LocationStatus swigToEnum(int swigValue) {
    LocationStatus[] swigValues = LocationStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocationStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocationStatus.class + " with value " + swigValue);
  }

  private LocationStatus() {
    // In declaration order, LOCATION_OK is 0, FAIL_RETRY is 1 and FAIL_PERMANENT is 2. Reordering
    // the constants changes these numbers.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
