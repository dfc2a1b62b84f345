/*
 * Status codes exchanged with native code as ints numbered 0 to 4 in declaration order, with
 * NETWORK_OK as 0.
 */
package com.norlavik.locator;

public enum NetworkStatus {
  NETWORK_OK,
  NETWORK_NO_CONNECTION,
  NETWORK_REQUEST_FAIL,
  NETWORK_REQUEST_CANCELED,
  NETWORK_RESPONSE_FAIL;

  public final int swigValue() {
    return swigIndex;
  }

  /**
   * Looks up by array position first, scans all constants if the position does not match, and
   * otherwise throws IllegalArgumentException; for example, 3 gives NETWORK_REQUEST_CANCELED and 5
   * throws.
   */
  public static NetworkStatus swigToEnum(int swigIndex) {
    NetworkStatus[] swigValues = NetworkStatus.class.getEnumConstants();
    if (swigIndex < swigValues.length && swigIndex >= 0 && swigValues[swigIndex].swigIndex == swigIndex)
      return swigValues[swigIndex];
    for (NetworkStatus swigEnum : swigValues)
      if (swigEnum.swigIndex == swigIndex)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NetworkStatus.class + " with value " + swigIndex);
  }

  @SuppressWarnings("unused")
  private NetworkStatus() {
    this.swigIndex = ValueCounter.count++;
  }

  private final int swigIndex;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class ValueCounter {
    private static int count = 0;
  }
}
