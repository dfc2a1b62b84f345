/*
 * Java handle for a native cache manager that answers questions about a building, given its long
 * id, and reports its cache directory; every method forwards the stored pointer to
 * indoorslocatorJNI. There is no public constructor, so wrappers come only from the protected
 * pointer-and-ownership constructor.
 */
package com.norlavik.locator;

public class ICacheManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ICacheManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ICacheManager obj) {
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
        indoorslocatorJNI.delete_ICacheManager(swigCPtr);
      }
      
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if(obj instanceof ICacheManager)
      equal = (((ICacheManager)obj).swigCPtr == this.swigCPtr);
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  
  public boolean isBuildingAvailable(long id) {
    return indoorslocatorJNI.ICacheManager_isBuildingAvailable(swigCPtr, this, id);
  }
  
  
  public CacheManagerStatus loadBuilding(long id, boolean force) {
    // The native result is an int converted through CacheManagerStatus.swigToEnum, and force is
    // passed through unchanged.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.ICacheManager_loadBuilding(swigCPtr, this, id, force));
  }
  
  
  public String getBuildingPath(long id) {
    return indoorslocatorJNI.ICacheManager_getBuildingPath(swigCPtr, this, id);
  }
  
  
  public String getCacheDirectory() {
    return indoorslocatorJNI.ICacheManager_getCacheDirectory(swigCPtr, this);
  }
  
  
}
