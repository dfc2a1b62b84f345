/*
 * Wraps a native core object whose only operation is the static init(), which runs the native
 * initialization without needing an instance. Instance wrappers can be made only through the
 * protected constructor, and they free their native object in delete() or finalize() when they own
 * it.
 */
package com.norlavik.locator;

public class IndoorsNativeCore {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected IndoorsNativeCore(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(IndoorsNativeCore obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IndoorsNativeCore(cPointer);
      }
      cPointer = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof IndoorsNativeCore) {
      return ((IndoorsNativeCore)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public static void init() {
    indoorslocatorJNI.IndoorsNativeCore_init();
  }

}
