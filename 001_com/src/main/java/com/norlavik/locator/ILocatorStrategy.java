/*
 * Holds the address of a native locator strategy and whether Java must free it, and gives only
 * lifetime and identity behaviour. delete frees the native object once while owned, and equals and
 * hashCode compare that address. It exposes no operations and is built only through the protected
 * constructor, so it serves as an opaque handle whose address getCPtr returns, or 0 for null.
 */
package com.norlavik.locator;

public class ILocatorStrategy {
  private long nativePointer;
  protected boolean swigCMemOwn;

  protected ILocatorStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePointer = cPtr;
  }

  protected static long getCPtr(ILocatorStrategy obj) {
    return (obj == null) ? 0 : obj.nativePointer;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ILocatorStrategy(nativePointer);
      }
      nativePointer = 0;
    }
  }

  @Override
  public boolean equals(Object rhs) {
    if (rhs instanceof ILocatorStrategy) {
      ILocatorStrategy that = (ILocatorStrategy) rhs;
      return this.nativePointer == that.nativePointer;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int) nativePointer;
  }

}
