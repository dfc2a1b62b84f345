/*
 * Lists HTTP request methods, each carrying an integer code for exchange with native code, and
 * swigToEnum maps a code back to its constant.
 */
package com.norlavik.locator;

public enum HttpMethod {
  HTTP_NO_METHOD,
  HTTP_GET,
  HTTP_HEAD,
  HTTP_POST,
  HTTP_PUT;
  
  public final int swigValue() {
    return swigValue;
  }
  
  /**
   * Codes here equal ordinals, so the index check finds any valid code directly; for example, 3
   * returns HTTP_POST. Otherwise a linear scan runs, and an unmatched code throws
   * IllegalArgumentException.
   */
  public static HttpMethod swigToEnum(int swigValue) {
    HttpMethod[] swigValues = HttpMethod.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (HttpMethod swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + HttpMethod.class + " with value " + swigValue);
  }
  
  /**
   * Numbers the constants 0 to 4 in declaration order through the SwigNext holder, since an enum
   * constructor may not read the enum's own non-constant static fields.
   */
  private HttpMethod() {
    this.swigValue = SwigNext.next++;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
