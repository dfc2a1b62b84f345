/*
 * Java handle on a native map from String to String that a for-each loop can walk. Unlike the
 * Beacon maps, keys and values go to native calls as Java strings, not addresses. iterator builds
 * a CppMapOfStringsAndStringsIterator over this map. Maps from the public constructors are owned
 * by their handle and freed at most once by delete or finalize.
 */
package com.norlavik.locator;

public class CppMapOfStringsAndStrings implements Iterable<String> {

	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppMapOfStringsAndStrings(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppMapOfStringsAndStrings obj) {
	    return (obj == null) ? 0 : obj.swigCPtr;
	  }
	
	  @Override
	  protected void finalize() {
	    delete();
	  }
	
	  public synchronized void delete() {
	    if (swigCPtr != 0) {
	      if (swigCMemOwn) {
	        swigCMemOwn = false;
	        indoorslocatorJNI.delete_CppMapOfStringsAndStrings(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  @Override
	  public boolean equals(Object obj) {
	    if (obj instanceof CppMapOfStringsAndStrings)
	      return ((CppMapOfStringsAndStrings) obj).swigCPtr == this.swigCPtr;
	    else
	      return false;
	  }
	
	  @Override
	  public int hashCode() {
	    return (int) swigCPtr;
	  }
	
	  public CppMapOfStringsAndStrings() {
	    this(indoorslocatorJNI.new_CppMapOfStringsAndStrings__SWIG_0(), true);
	  }
	
	  public CppMapOfStringsAndStrings(CppMapOfStringsAndStrings other) {
	    // Passing other along with its address keeps the source map reachable while the native
	    // copy is made.
	    this(indoorslocatorJNI.new_CppMapOfStringsAndStrings__SWIG_1(CppMapOfStringsAndStrings.getCPtr(other), other), true);
	  }
	
	  public long size() {
	    return indoorslocatorJNI.CppMapOfStringsAndStrings_size(swigCPtr, this);
	  }
	
	  public boolean empty() {
	    return indoorslocatorJNI.CppMapOfStringsAndStrings_empty(swigCPtr, this);
	  }
	
	  public void clear() {
	    indoorslocatorJNI.CppMapOfStringsAndStrings_clear(swigCPtr, this);
	  }
	
	  public String get(String key) {
	    return indoorslocatorJNI.CppMapOfStringsAndStrings_get(swigCPtr, this, key);
	  }
	
	  public void set(String key, String x) {
	    indoorslocatorJNI.CppMapOfStringsAndStrings_set(swigCPtr, this, key, x);
	  }
	
	  public void del(String key) {
	    indoorslocatorJNI.CppMapOfStringsAndStrings_del(swigCPtr, this, key);
	  }
	
	  public boolean has_key(String key) {
	    return indoorslocatorJNI.CppMapOfStringsAndStrings_has_key(swigCPtr, this, key);
	  }
	
	  /**
	   * Narrows the Iterable return type to the concrete iterator class. A native address of 0
	   * gives null instead of an iterator; any other address is wrapped as an owned iterator that
	   * delete or finalize frees.
	   */
	  public CppMapOfStringsAndStringsIterator iterator() {
	    long cPtr = indoorslocatorJNI.CppMapOfStringsAndStrings_iterator(swigCPtr, this);
	    return (cPtr == 0) ? null : new CppMapOfStringsAndStringsIterator(cPtr, true);
	  }
	}
