/*
 * Java handle over a native cache of building data and map tiles, created from a NetworkManager
 * and a cache path. Buildings can be refreshed and listed. A building, a floor's tiles, or both
 * can be loaded either synchronously, returning a CacheManagerStatus, or asynchronously, returning
 * an owned future of one. Every async variant takes a long[] ignore list that is passed straight
 * to native code. BuildingInfo is a separate native record describing one building's id, name,
 * description, cached and online flags, position and rotation.
 */
package com.norlavik.locator;

public class CacheManager extends ICacheManager {
  /**
   * The base class receives the address produced by CacheManager_SWIGUpcast. Each level therefore
   * calls native code with the address typed for its own class.
   */
  private long cPtr;

  protected CacheManager(long cPtr, boolean cMemoryOwn) {
    // The super call must come first, so the upcast address is computed inline before this.cPtr is
    // set. Ownership lives in the inherited swigCMemOwn flag.
    super(indoorslocatorJNI.CacheManager_SWIGUpcast(cPtr), cMemoryOwn);
    this.cPtr = cPtr;
  }

  protected static long getCPtr(CacheManager obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Clears the inherited ownership flag before the native free and before super.delete runs, so
   * the base class receives the flag already false.
   */
  @Override
  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CacheManager(cPtr);
      }
      cPtr = 0;
    }
    super.delete();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CacheManager) {
      CacheManager other = (CacheManager)obj;
      return other.cPtr == this.cPtr;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return (int)cPtr;
  }

  /**
   * Separate native record with its own address and ownership flag. Instances built with the
   * public constructor own their native object, and each accessor goes directly to a native field.
   */
  public static class BuildingInfo {
    private long cPtr;
    protected boolean swigCMemOwn;

    protected BuildingInfo(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.cPtr = cPtr;
    }

    protected static long getCPtr(BuildingInfo obj) {
      return (obj == null) ? 0 : obj.cPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    /**
     * Same release order as the outer class: ownership is cleared, the native object freed, and
     * the address zeroed, so later calls do nothing.
     */
    public synchronized void delete() {
      if (cPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          indoorslocatorJNI.delete_CacheManager_BuildingInfo(cPtr);
        }
        cPtr = 0;
      }
    }

    @Override
    public boolean equals(Object obj) {
      // Compares native addresses, not building ids, so two records for the same building obtained
      // separately may differ.
      if (obj instanceof BuildingInfo) {
        BuildingInfo other = (BuildingInfo)obj;
        return other.cPtr == this.cPtr;
      }
      return false;
    }

    @Override
    public int hashCode() {
      return (int)cPtr;
    }

    public void setBuilding_id(long value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_building_id_set(cPtr, this, value);
    }

    public long getBuilding_id() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_building_id_get(cPtr, this);
    }

    public void setName(String value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_name_set(cPtr, this, value);
    }

    public String getName() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_name_get(cPtr, this);
    }

    public void setDescription(String value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_description_set(cPtr, this, value);
    }

    public String getDescription() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_description_get(cPtr, this);
    }

    public void setIs_cached(boolean value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_is_cached_set(cPtr, this, value);
    }

    public boolean getIs_cached() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_is_cached_get(cPtr, this);
    }

    public void setIs_online(boolean value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_is_online_set(cPtr, this, value);
    }

    public boolean getIs_online() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_is_online_get(cPtr, this);
    }

    public void setLongitude(double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_longitude_set(cPtr, this, value);
    }

    public double getLongitude() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_longitude_get(cPtr, this);
    }

    public void setLatitude(double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_latitude_set(cPtr, this, value);
    }

    public double getLatitude() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_latitude_get(cPtr, this);
    }

    public void setRotation(double value) {
      indoorslocatorJNI.CacheManager_BuildingInfo_rotation_set(cPtr, this, value);
    }

    public double getRotation() {
      return indoorslocatorJNI.CacheManager_BuildingInfo_rotation_get(cPtr, this);
    }

    public BuildingInfo() {
      this(indoorslocatorJNI.new_CacheManager_BuildingInfo(), true);
    }

  }

  /**
   * Allocates the native cache manager from the network manager's native address, its Java object
   * and the cache path, and takes ownership of the result.
   */
  public CacheManager(NetworkManager network_manager, String cachePath) {
    this(indoorslocatorJNI.new_CacheManager(NetworkManager.getCPtr(network_manager), network_manager, cachePath), true);
  }

  public void addListener(ICacheManagerListener listener) {
    indoorslocatorJNI.CacheManager_addListener(cPtr, this, ICacheManagerListener.getCPtr(listener), listener);
  }

  public void removeListener(ICacheManagerListener listener) {
    indoorslocatorJNI.CacheManager_removeListener(cPtr, this, ICacheManagerListener.getCPtr(listener), listener);
  }

  /**
   * Blocking refresh. The native int is converted by CacheManagerStatus.swigToEnum, which throws
   * IllegalArgumentException for any value outside the five constants.
   */
  public CacheManagerStatus refreshBuildings() {
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_refreshBuildings(cPtr, this));
  }

  /**
   * The returned future wrapper is owned by Java, and ignore_list is handed to native code as is.
   */
  public CppFutureOfCacheManagerStatus refreshBuildingsAsync(long[] ignore_list) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_refreshBuildingsAsync(cPtr, this, ignore_list), true);
  }

  /**
   * Each call wraps the returned native vector with ownership, so the caller's wrapper frees it.
   */
  public CppVectorOfBuildingInfo listBuildings() {
    return new CppVectorOfBuildingInfo(indoorslocatorJNI.CacheManager_listBuildings(cPtr, this), true);
  }

  /**
   * One of four ICacheManager overrides, together with getBuildingPath, loadBuilding and
   * getCacheDirectory. Code holding only the base type reaches these native CacheManager
   * functions.
   */
  @Override
  public boolean isBuildingAvailable(long buildingId) {
    return indoorslocatorJNI.CacheManager_isBuildingAvailable(cPtr, this, buildingId);
  }

  public boolean isBuildingCached(long buildingId) {
    return indoorslocatorJNI.CacheManager_isBuildingCached(cPtr, this, buildingId);
  }

  public boolean areTilesCached(long floor_id) {
    return indoorslocatorJNI.CacheManager_areTilesCached(cPtr, this, floor_id);
  }

  public String getBuildingName(long buildingId) {
    return indoorslocatorJNI.CacheManager_getBuildingName(cPtr, this, buildingId);
  }

  @Override
  public String getBuildingPath(long buildingId) {
    return indoorslocatorJNI.CacheManager_getBuildingPath(cPtr, this, buildingId);
  }

  public String getTilesPath(long floor_id) {
    return indoorslocatorJNI.CacheManager_getTilesPath(cPtr, this, floor_id);
  }

  /**
   * reload is passed through unchanged. loadTiles takes the same flag and converts its status the
   * same way.
   */
  @Override
  public CacheManagerStatus loadBuilding(long buildingId, boolean reload) {
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadBuilding(cPtr, this, buildingId, reload));
  }

  public CppFutureOfCacheManagerStatus loadBuildingAsync(long buildingId, long[] ignore_list) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadBuildingAsync(cPtr, this, buildingId, ignore_list), true);
  }

  public CacheManagerStatus loadTiles(long floor_id, boolean reload) {
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadTiles(cPtr, this, floor_id, reload));
  }

  public CppFutureOfCacheManagerStatus loadTilesAsync(long floor_id, long[] ignore_list) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadTilesAsync(cPtr, this, floor_id, ignore_list), true);
  }

  /**
   * Takes no reload flag, unlike loadBuilding and loadTiles.
   */
  public CacheManagerStatus loadBuildingAndTiles(long buildingId) {
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CacheManager_loadBuildingAndTiles(cPtr, this, buildingId));
  }

  public CppFutureOfCacheManagerStatus loadBuildingAndTilesAsync(long buildingId, long[] ignore_list) {
    return new CppFutureOfCacheManagerStatus(indoorslocatorJNI.CacheManager_loadBuildingAndTilesAsync(cPtr, this, buildingId, ignore_list), true);
  }

  /**
   * Targets a building id, the same id the building load calls take.
   */
  public void cancelRequest(long buildingId) {
    indoorslocatorJNI.CacheManager_cancelRequest(cPtr, this, buildingId);
  }

  public void addMapDirectory(String directory) {
    indoorslocatorJNI.CacheManager_addMapDirectory(cPtr, this, directory);
  }

  @Override
  public String getCacheDirectory() {
    return indoorslocatorJNI.CacheManager_getCacheDirectory(cPtr, this);
  }

  /**
   * Reads a native string constant on each call. This getter and getKPhaseDownloadingTiles are
   * static, so they need no CacheManager instance.
   */
  public static String getKPhaseDownloadingDb() {
    return indoorslocatorJNI.CacheManager_kPhaseDownloadingDb_get();
  }

  public static String getKPhaseDownloadingTiles() {
    return indoorslocatorJNI.CacheManager_kPhaseDownloadingTiles_get();
  }

}
