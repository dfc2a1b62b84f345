/*
 * Wraps a native clock through indoorslocatorJNI, holding its address and whether Java must free
 * it. nowInMilliseconds returns the native time as a BigInteger rather than a primitive, and
 * getClockName returns the clock's name. Both read through the stored address.
 */
package com.norlavik.locator;

import java.math.BigInteger;

public class IClock {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected IClock(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(IClock obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Once nativePointer is 0 the whole call does nothing, so repeat calls are harmless.
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IClock(nativePointer);
      }
      nativePointer = 0;
    }
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof IClock) {
      IClock that = (IClock) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

  public BigInteger nowInMilliseconds() {
    return indoorslocatorJNI.IClock_nowInMilliseconds(nativePointer, this);
  }

  public String getClockName() {
    return indoorslocatorJNI.IClock_getClockName(nativePointer, this);
  }

}
