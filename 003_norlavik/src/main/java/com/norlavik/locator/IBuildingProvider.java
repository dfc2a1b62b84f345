/*
 * Wraps a native building provider with initialization, listener registration, database path
 * listing, and per-path read, write and release locks. Each status-returning call forwards to
 * indoorslocatorJNI and maps the returned int through BuildingStatus.swigToEnum. The public
 * constructor creates an owned native object and connects it to this Java object, so a subclass
 * can stand in for the provider. Ownership can move at runtime through swigReleaseOwnership and
 * swigTakeOwnership, which decide whether delete frees the native object.
 */
package com.norlavik.locator;

public class IBuildingProvider {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected IBuildingProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IBuildingProvider obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IBuildingProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Drops the handle without freeing the native object, because the flag is cleared before delete
   * runs.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * Clears the Java flag and tells the native side, passing this object, so neither delete nor
   * finalize frees the native object afterwards.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IBuildingProvider_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.IBuildingProvider_change_ownership(this, swigCPtr, true);
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof IBuildingProvider)
      equal = ((IBuildingProvider)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public BuildingStatus initialize() {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_initialize(swigCPtr, this));
  }
  
  /**
   * A null listener is passed as handle 0.
   */
  public BuildingStatus registerListener(IBuildingProviderListener l) {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_registerListener(swigCPtr, this, IBuildingProviderListener.getCPtr(l), l));
  }
  
  public BuildingStatus unregisterListener(IBuildingProviderListener l) {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_unregisterListener(swigCPtr, this, IBuildingProviderListener.getCPtr(l), l));
  }
  
  /**
   * Returns a new wrapper that owns the native path list; the caller frees it with delete.
   */
  public CppVectorOfStrings getDBPathList() {
    return new CppVectorOfStrings(indoorslocatorJNI.IBuildingProvider_getDBPathList(swigCPtr, this), true);
  }
  
  /**
   * No lock state is kept on the Java side; each lock call passes the path string straight through
   * and maps the int result to BuildingStatus.
   */
  public BuildingStatus getReadLock(String dbPath) {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_getReadLock(swigCPtr, this, dbPath));
  }
  
  public BuildingStatus getWriteLock(String dbPath) {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_getWriteLock(swigCPtr, this, dbPath));
  }
  
  public BuildingStatus releaseLock(String dbPath) {
    return BuildingStatus.swigToEnum(indoorslocatorJNI.IBuildingProvider_releaseLock(swigCPtr, this, dbPath));
  }
  
  /**
   * director_connect must come after this(...), so that swigCPtr and swigCMemOwn already hold the
   * new handle and the true ownership flag.
   */
  public IBuildingProvider() {
    this(indoorslocatorJNI.new_IBuildingProvider(), true);
    indoorslocatorJNI.IBuildingProvider_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
