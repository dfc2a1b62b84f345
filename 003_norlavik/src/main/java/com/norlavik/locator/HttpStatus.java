/*
 * Lists HTTP status codes as constants whose integer value is the status number itself, and
 * swigToEnum turns a number received from native code back into its constant.
 */
package com.norlavik.locator;

public enum HttpStatus {
  HTTP_STATUS_OK(200),
  HTTP_STATUS_CREATED(201),
  HTTP_STATUS_ACCEPTED(202),
  HTTP_STATUS_MOVED_PERMANENTLY(301),
  HTTP_STATUS_MOVED_TEMPORARILY(302),
  HTTP_STATUS_BAD_REQUEST(400),
  HTTP_STATUS_UNAUTHORIZED(401),
  HTTP_STATUS_FORBIDDEN(403),
  HTTP_STATUS_NOT_FOUND(404),
  HTTP_STATUS_METHOD_NOT_ALLOWED(405),
  HTTP_STATUS_REQUEST_TIMEOUT(408),
  HTTP_STATUS_INTERNAL_SERVER_ERROR(500),
  HTTP_STATUS_NOT_IMPLEMENTED(501),
  HTTP_STATUS_BAD_GATEWAY(502),
  HTTP_STATUS_SERVICE_UNAVAILABLE(503),
  HTTP_STATUS_GATEWAY_TIMEOUT(504);
  
  public final int swigValue() {
    return swigValue;
  }
  
  /**
   * Values start at 200 while there are only 16 constants, so the index shortcut never matches and
   * lookup falls to the linear scan. For example, 404 matches HTTP_STATUS_NOT_FOUND at index 8,
   * while an absent code such as 418 throws IllegalArgumentException.
   */
  public static HttpStatus swigToEnum(int swigValue) {
    HttpStatus[] swigValues = HttpStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (HttpStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + HttpStatus.class + " with value " + swigValue);
  }
  
  private HttpStatus(int swigValue) {
    this.swigValue = swigValue;
    // Moves the counter one past the latest explicit value, so it ends at 505 after
    // HTTP_STATUS_GATEWAY_TIMEOUT.
    SwigNext.next = swigValue+1;
  }
  
  private final int swigValue;
  
  private static class SwigNext {
    private static int next = 0;
  }
}
