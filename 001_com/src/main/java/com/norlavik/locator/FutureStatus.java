/*
 * Three-state enum whose native codes come from the private constructor counting up from 0, so
 * Deferred is 0, Ready 1 and Timeout 2.
 */
package com.norlavik.locator;

public enum FutureStatus {
  Deferred,
  Ready,
  Timeout;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static FutureStatus swigToEnum(int swigValue) {
    FutureStatus[] swigValues = FutureStatus.class.getEnumConstants();
    // Each code here equals its array index, so valid codes take the direct path; any other value
    // falls to the scan and then throws.
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(FutureStatus swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + FutureStatus.class + " with value " + swigValue);
  }
  
  private FutureStatus() {
    this.swigValue = SwigNext.next++;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
