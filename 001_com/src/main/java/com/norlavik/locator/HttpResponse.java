/*
 * Java view of a native HTTP response record holding an integer status code, headers, a body and a
 * download file name. Each read or write is one native call, and the public constructor allocates
 * and owns the record.
 */
package com.norlavik.locator;

public class HttpResponse {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected HttpResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(HttpResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_HttpResponse(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof HttpResponse)
      equal = (((HttpResponse)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public void setCode(int value) {
    // Takes a raw int, so any code is accepted, including codes that HttpStatus has no constant
    // for.
    indoorslocatorJNI.HttpResponse_code_set(swigCPtr, this, value);
  }
  
  
  
  public int getCode() {
    return indoorslocatorJNI.HttpResponse_code_get(swigCPtr, this);
  }
  
  
  public void setHeaders(CppMapOfStringsAndStrings value) {
    // Passes the map's pointer and the map itself; a null map becomes pointer 0.
    indoorslocatorJNI.HttpResponse_headers_set(swigCPtr, this, CppMapOfStringsAndStrings.getCPtr(value), value);
  }
  
  
  
  public CppMapOfStringsAndStrings getHeaders() {
    // Headers come back as a wrapper that does not own the native map, or as null when the native
    // pointer is 0.
    long cPtr = indoorslocatorJNI.HttpResponse_headers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppMapOfStringsAndStrings(cPtr, false);
  }
  
  
  public void setBody(String value) {
    indoorslocatorJNI.HttpResponse_body_set(swigCPtr, this, value);
  }
  
  
  
  public String getBody() {
    return indoorslocatorJNI.HttpResponse_body_get(swigCPtr, this);
  }
  
  
  public void setDownload_file_name(String value) {
    indoorslocatorJNI.HttpResponse_download_file_name_set(swigCPtr, this, value);
  }
  
  
  
  public String getDownload_file_name() {
    return indoorslocatorJNI.HttpResponse_download_file_name_get(swigCPtr, this);
  }
  
  
  public HttpResponse() {
    this(indoorslocatorJNI.new_HttpResponse(), true);
  }
  
  
}
