/*
 * Java view of a native HTTP request record. The method, URL, headers, body and the upload and
 * download paths all live in native memory, and each access is one indoorslocatorJNI call. The
 * public constructor allocates and owns the record.
 */
package com.norlavik.locator;

public class HttpRequest {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected HttpRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(HttpRequest obj) {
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
        indoorslocatorJNI.delete_HttpRequest(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof HttpRequest)
      equal = (((HttpRequest)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public void setMethod(HttpMethod value) {
    // The enum is stored by its native code, so a null method throws NullPointerException here
    // before any native call.
    indoorslocatorJNI.HttpRequest_method_set(swigCPtr, this, value.swigValue());
  }
  
  
  
  public HttpMethod getMethod() {
    // Maps the stored code back through HttpMethod.swigToEnum, which throws
    // IllegalArgumentException for a code with no constant.
    return HttpMethod.swigToEnum(indoorslocatorJNI.HttpRequest_method_get(swigCPtr, this));
  }
  
  
  public void setUrl(String value) {
    indoorslocatorJNI.HttpRequest_url_set(swigCPtr, this, value);
  }
  
  
  
  public String getUrl() {
    return indoorslocatorJNI.HttpRequest_url_get(swigCPtr, this);
  }
  
  
  public void setHeaders(CppMapOfStringsAndStrings value) {
    // A null map is sent as pointer 0 together with the Java object.
    indoorslocatorJNI.HttpRequest_headers_set(swigCPtr, this, CppMapOfStringsAndStrings.getCPtr(value), value);
  }
  
  
  
  public CppMapOfStringsAndStrings getHeaders() {
    // The wrapper is built with ownership off, so deleting it never frees the native map; a 0
    // pointer gives null instead of a wrapper.
    long cPtr = indoorslocatorJNI.HttpRequest_headers_get(swigCPtr, this);
    return (cPtr == 0) ? null : new CppMapOfStringsAndStrings(cPtr, false);
  }
  
  
  public void setBody(String value) {
    indoorslocatorJNI.HttpRequest_body_set(swigCPtr, this, value);
  }
  
  
  
  public String getBody() {
    return indoorslocatorJNI.HttpRequest_body_get(swigCPtr, this);
  }
  
  
  public void setUpload_file(String value) {
    indoorslocatorJNI.HttpRequest_upload_file_set(swigCPtr, this, value);
  }
  
  
  
  public String getUpload_file() {
    return indoorslocatorJNI.HttpRequest_upload_file_get(swigCPtr, this);
  }
  
  
  public void setDownload_path(String value) {
    indoorslocatorJNI.HttpRequest_download_path_set(swigCPtr, this, value);
  }
  
  
  
  public String getDownload_path() {
    return indoorslocatorJNI.HttpRequest_download_path_get(swigCPtr, this);
  }
  
  
  public HttpRequest() {
    this(indoorslocatorJNI.new_HttpRequest(), true);
  }
  
  
}
