/*
 * Walks a CppMapOfStringsAndStrings through a native iterator object, returning each String from
 * nextImpl. next checks hasNext first, and remove is unsupported.
 */
package com.norlavik.locator;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CppMapOfStringsAndStringsIterator implements Iterator<String> {
	  private long swigCPtr;
	  protected boolean swigCMemOwn;
	
	  protected CppMapOfStringsAndStringsIterator(long cPtr, boolean cMemoryOwn) {
	    swigCMemOwn = cMemoryOwn;
	    swigCPtr = cPtr;
	  }
	
	  protected static long getCPtr(CppMapOfStringsAndStringsIterator obj) {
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
	        indoorslocatorJNI.delete_CppMapOfStringsAndStringsIterator(swigCPtr);
	      }
	      swigCPtr = 0;
	    }
	  }
	
	  public void remove() { throw new UnsupportedOperationException(); }
	
	  public String next() {
	    // Checking hasNext first turns an exhausted native iterator into NoSuchElementException
	    // instead of calling nextImpl.
	    if (!hasNext()) throw new NoSuchElementException();
	    return nextString(); 
	  }
	
	  public CppMapOfStringsAndStringsIterator(CppMapOfStringsAndStrings object) {
	    // Passes the map object together with its address so the map stays reachable while the
	    // native iterator is created; the new handle owns that iterator.
	    this(indoorslocatorJNI.new_CppMapOfStringsAndStringsIterator(CppMapOfStringsAndStrings.getCPtr(object), object), true);
	  }
	
	  public boolean hasNext() {
	    return indoorslocatorJNI.CppMapOfStringsAndStringsIterator_hasNext(swigCPtr, this);
	  }
	
	  private String nextString() {
	    return indoorslocatorJNI.CppMapOfStringsAndStringsIterator_nextImpl(swigCPtr, this);
	  }
	}
