/*
 * Wraps a native network provider: cPointer holds the native object's address, and every method
 * forwards that address, together with this Java object, to indoorslocatorJNI. swigCMemOwn records
 * whether this wrapper frees the native object, which delete() does when called directly or from
 * finalize(). The ownership methods change that flag and report the change to the native side.
 */
package com.norlavik.locator;

public class INetworkProvider {
  private long cPointer;
  protected boolean swigCMemOwn;

  protected INetworkProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    cPointer = cPtr;
  }

  protected static long getCPtr(INetworkProvider obj) {
    return (obj == null) ? 0 : obj.cPointer;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // cPointer is zeroed after the first pass, so a later delete() or finalize() on the same
    // wrapper does nothing.
    if (cPointer != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_INetworkProvider(cPointer);
      }
      cPointer = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.INetworkProvider_change_ownership(this, cPointer, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.INetworkProvider_change_ownership(this, cPointer, true);
  }

  public boolean equals(Object obj) {
    if (obj instanceof INetworkProvider) {
      return ((INetworkProvider)obj).cPointer == cPointer;
    }
    return false;
  }

  public int hashCode() {
    return (int)cPointer;
  }

  public boolean checkInternetConnectivity() {
    return indoorslocatorJNI.INetworkProvider_checkInternetConnectivity(cPointer, this);
  }

  public long httpRequest(HttpRequest request, HttpResponse response, IProgressListener progress, CppAsyncResultOfNetworkStatus networkStatus) {
    // Null request, response, progress or status wrappers reach the native call as address 0
    // through getCPtr.
    return indoorslocatorJNI.INetworkProvider_httpRequest(cPointer, this, HttpRequest.getCPtr(request), request, HttpResponse.getCPtr(response), response, IProgressListener.getCPtr(progress), progress, CppAsyncResultOfNetworkStatus.getCPtr(networkStatus), networkStatus);
  }

  public void cancelRequest(long request) {
    indoorslocatorJNI.INetworkProvider_cancelRequest(cPointer, this, request);
  }

  public INetworkProvider() {
    // Allocates an owned native object first, then connects this instance to it with the ownership
    // flag just set to true.
    this(indoorslocatorJNI.new_INetworkProvider(), true);
    indoorslocatorJNI.INetworkProvider_director_connect(this, cPointer, swigCMemOwn, true);
  }

}
