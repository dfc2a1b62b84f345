/*
 * Java handle over a native slot holding one NetworkStatus, written with set and read back with
 * get. The enum crosses the JNI boundary as its integer value.
 */
package com.norlavik.locator;

public class CppAsyncResultOfNetworkStatus {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected CppAsyncResultOfNetworkStatus(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(CppAsyncResultOfNetworkStatus obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppAsyncResultOfNetworkStatus(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CppAsyncResultOfNetworkStatus) {
      CppAsyncResultOfNetworkStatus other = (CppAsyncResultOfNetworkStatus)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  /**
   * A null value throws NullPointerException at swigValue, before the native call.
   */
  public void set(NetworkStatus value) {
    indoorslocatorJNI.CppAsyncResultOfNetworkStatus_set(cPtr, this, value.swigValue());
  }

  /**
   * The stored integer is converted back to a constant on every read, and nothing is cached on the
   * Java side.
   */
  public NetworkStatus get() {
    return NetworkStatus.swigToEnum(indoorslocatorJNI.CppAsyncResultOfNetworkStatus_get(cPtr, this));
  }

}
