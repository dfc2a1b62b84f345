/*
 * Request-method enum whose explicit native codes 0 to 4 equal each constant's position, so
 * swigToEnum resolves every valid code through its direct index path.
 */
package com.norlavik.locator;

public enum HttpMethod {
  HTTP_NO_METHOD(0),
  HTTP_GET(1),
  HTTP_HEAD(2),
  HTTP_POST(3),
  HTTP_PUT(4);
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static HttpMethod swigToEnum(int swigValue) {
    HttpMethod[] swigValues = HttpMethod.class.getEnumConstants();
    // Example: code 3 indexes HTTP_POST and matches; code 7 fails the length check, scans without
    // a match and throws IllegalArgumentException.
    if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for(HttpMethod swigEnum : swigValues)
      if(swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + HttpMethod.class + " with value " + swigValue);
  }
  
  private HttpMethod(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
