/*
 * Gives Java access to native HTTP header constants: each static getter asks the native side for a
 * header object's address and wraps it without ownership, returning null when the address is 0.
 * getName reads the header's name from native code.
 */
package com.norlavik.locator;

public class IndoorsHttpHeader {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IndoorsHttpHeader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IndoorsHttpHeader obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // Owned wrappers cannot be deleted here: the flag is cleared and this exception is thrown
        // with cPointer still set, so a second delete() call just zeroes cPointer. Wrappers
        // returned by the static getters are unowned and skip this branch.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof IndoorsHttpHeader) {
      return ((IndoorsHttpHeader)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public static IndoorsHttpHeader getAPI_KEY() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_API_KEY_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getMOBILE_UID() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_MOBILE_UID_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getREQUEST_UUID() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_REQUEST_UUID_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public static IndoorsHttpHeader getCLIENT_TIME() {
    long cPtr = indoorslocatorJNI.IndoorsHttpHeader_CLIENT_TIME_get();
    return (cPtr == 0) ? null : new IndoorsHttpHeader(cPtr, false);
  }

  public String getName() {
    return indoorslocatorJNI.IndoorsHttpHeader_getName(cPointer, this);
  }

  /**
   * This overload has native code do the comparison, but it is chosen only when the argument's
   * static type is IndoorsHttpHeader; otherwise equals(Object) compares addresses.
   */
  public boolean equals(IndoorsHttpHeader other) {
    return indoorslocatorJNI.IndoorsHttpHeader_equals(cPointer, this, IndoorsHttpHeader.getCPtr(other), other);
  }

}
