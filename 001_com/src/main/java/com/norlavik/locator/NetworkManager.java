/*
 * Configures a native network manager created for a platform string. init attaches an
 * INetworkProvider and reports the native result as a boolean. The setDefault methods store a base
 * URL, an API key, login data with a password, and a UID on the native object. This wrapper holds
 * only the address and the ownership flag.
 */
package com.norlavik.locator;

public class NetworkManager {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected NetworkManager(long objPtr, boolean bMemoryOwn) {
    swigCMemOwn = bMemoryOwn;
    nativePtr = objPtr;
  }

  protected static long getCPtr(NetworkManager obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_NetworkManager(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object obj) {
    if (obj instanceof NetworkManager) {
      return ((NetworkManager) obj).nativePtr == this.nativePtr;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return (int) nativePtr;
  }

  /**
   * The new native object is owned, so delete or finalize frees it.
   */
  public NetworkManager(String platform) {
    this(indoorslocatorJNI.new_NetworkManager(platform), true);
  }

  /**
   * A null provider is passed to native code as address 0 through getCPtr.
   */
  public boolean init(INetworkProvider provider) {
    return indoorslocatorJNI.NetworkManager_init(nativePtr, this, INetworkProvider.getCPtr(provider), provider);
  }

  public void setDefaultBaseUrl(String baseUrl) {
    indoorslocatorJNI.NetworkManager_setDefaultBaseUrl(nativePtr, this, baseUrl);
  }

  public void setDefaultApiKey(String apiKey) {
    indoorslocatorJNI.NetworkManager_setDefaultApiKey(nativePtr, this, apiKey);
  }

  public void setDefaultAuth(String loginData, String password) {
    indoorslocatorJNI.NetworkManager_setDefaultAuth(nativePtr, this, loginData, password);
  }

  public void setDefaultUID(String uid) {
    indoorslocatorJNI.NetworkManager_setDefaultUID(nativePtr, this, uid);
  }

}
