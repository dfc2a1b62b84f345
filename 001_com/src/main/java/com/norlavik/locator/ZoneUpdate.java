/*
 * Wraps a native record of three string lists, for new, current and left zones, each read and
 * written through JNI. The getters return non-owning views, so deleting them frees nothing; only
 * this object's own delete() or finalize() releases native memory, and only while it owns that
 * memory.
 */
package com.norlavik.locator;

public class ZoneUpdate {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ZoneUpdate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ZoneUpdate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ZoneUpdate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof ZoneUpdate)
      equal = ((ZoneUpdate)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  /**
   * Both the pointer and the Java object are passed, and getCPtr turns a null vector into pointer
   * 0.
   */
  public void setNew_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_new_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }

  public CppVectorOfStrings getNew_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_new_zones_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }

  public void setCurrent_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_current_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }

  public CppVectorOfStrings getCurrent_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_current_zones_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }

  public void setLeft_zones(CppVectorOfStrings value) {
    indoorslocatorJNI.ZoneUpdate_left_zones_set(swigCPtr, this, CppVectorOfStrings.getCPtr(value), value);
  }

  public CppVectorOfStrings getLeft_zones() {
    long cPtr = indoorslocatorJNI.ZoneUpdate_left_zones_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppVectorOfStrings(cPtr, false);
  }

  /**
   * This overloads equals. An argument typed as ZoneUpdate runs the native comparison, but any
   * call typed as Object, including calls from collections, uses equals(Object), which compares
   * native addresses, and hashCode() follows that address.
   */
  public boolean equals(ZoneUpdate other) {
    return indoorslocatorJNI.ZoneUpdate_equals(swigCPtr, this, ZoneUpdate.getCPtr(other), other);
  }

  public ZoneUpdate() {
    this(indoorslocatorJNI.new_ZoneUpdate(), true);
  }

}
