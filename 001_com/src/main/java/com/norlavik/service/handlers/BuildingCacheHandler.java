/*
 * Lists and downloads buildings through a native CacheManager taken from LocatorService, serving
 * each client request on a background thread and replying over that request's Messenger. openCache
 * must run first. It starts the thread, fetches the cache manager and allocates the one-slot array
 * that the native async load writes its request id into; cancelDownload later reads that slot. A
 * successful download records the building id, which the tile and current-building directory
 * getters then use. release deletes the native cache manager, so nothing else in this class may be
 * called afterwards.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.library.ICacheManagerAdapter;
import com.norlavik.library.model.Building;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.CacheManagerStatus;
import com.norlavik.locator.CppFutureOfCacheManagerStatus;
import com.norlavik.locator.CppVectorOfBuildingInfo;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingCacheHandler extends ThreadedHandler {
    private static final Logger logger = LoggerFactory.getLogger(BuildingCacheHandler.class);
    private CacheManager cacheManager;
    // receives the id of the running download request so it can be cancelled
    private long[] requestIds;
    /**
     * Id of the last building loaded successfully. It is 0 until then, so the tile and
     * current-building getters ask the cache manager for building 0 before any download.
     */
    private long buildingId;
    /**
     * When true, doDownloadBuilding waits for the native load even if the building and its tiles
     * are already cached.
     */
    private boolean forceDownload = false;

    public void openCache(LocatorService locatorService, File cacheDir) {
        super.initialize(cacheDir);
        this.cacheManager = locatorService.getCacheManager();
        this.requestIds = new long[1];
    }

    public void getOnlineBuildings(final Messenger messenger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchOnlineBuildings(messenger);
            }
        });
    }

    private void fetchOnlineBuildings(Messenger messenger) {
        // Refreshes the building list from the server first. A non-SUCCESS status ends the request
        // with an error naming that status, and no list is sent.
        CacheManagerStatus status = cacheManager.refreshBuildings();
        if (status != CacheManagerStatus.SUCCESS) {
            MessageSender.sendError(messenger, MessageType.CLIENT_GET_ONLINE_BUILDINGS, "error getting online buildings: " + status.toString());
            return;
        }
        ArrayList<Building> online = filterBuildings(cacheManager.listBuildings(), false);
        Bundle b = new Bundle();
        b.putParcelableArrayList("buildings", online);
        MessageSender.forwardMessage(messenger, MessageType.CLIENT_GET_ONLINE_BUILDINGS, b);
    }

    public void getImportedBuildings(final Messenger messenger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchImportedBuildings(messenger);
            }
        });
    }

    public void cancelDownload() {
        // Cancels whichever request id was last written into requestIds[0]; before any download,
        // that slot still holds 0.
        this.cacheManager.cancelRequest(requestIds[0]);
    }


    private void fetchImportedBuildings(Messenger messenger) {
        ArrayList<Building> online = filterBuildings(cacheManager.listBuildings(), true);
        Bundle b = new Bundle();
        b.putParcelableArrayList("buildings", online);
        MessageSender.forwardMessage(messenger, MessageType.CLIENT_GET_IMPORTED_BUILDINGS, b);
    }

    /**
     * With onlyCached true, a building passes if it is cached or not online. With onlyCached
     * false, it passes if it is online or not cached. For example, a building that is neither
     * cached nor online appears in both lists.
     */
    private ArrayList<Building> filterBuildings(CppVectorOfBuildingInfo list, boolean onlyCached) {
        ArrayList<Building> result = new ArrayList<Building>();
        for (int i = 0; i < list.size(); i++) {
            CacheManager.BuildingInfo buildingInfo = list.get(i);
            if (onlyCached == buildingInfo.getIs_cached() || !onlyCached == buildingInfo.getIs_online())
                result.add(toBuilding(buildingInfo));
        }
        return result;
    }

    private Building toBuilding(CacheManager.BuildingInfo nativeInfo) {
        com.norlavik.model.Building modelBuilding = new com.norlavik.model.Building();
        modelBuilding.setId(nativeInfo.getBuilding_id());
        modelBuilding.setName(nativeInfo.getName());
        modelBuilding.setDescription(nativeInfo.getDescription());
        modelBuilding.setRotation((float) nativeInfo.getRotation());
        // Coordinates are stored as integer microdegrees, truncated toward zero. For example,
        // latitude 52.5123456 gives 52512345.6, which is stored as 52512345.
        modelBuilding.setLatOrigin((int) (1e6 * nativeInfo.getLatitude()));
        modelBuilding.setLonOrigin((int) (1e6 * nativeInfo.getLongitude()));
        return new Building(modelBuilding);
    }

    /**
     * Posts the download to the handler thread. onSuccess runs there after the building file
     * loads, before the client receives the building.
     */
    public void downloadBuilding(final Messenger messenger, final long buildingId, final Runnable onSuccess) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                doDownloadBuilding(messenger, buildingId, onSuccess);
            }
        });
    }

    private void doDownloadBuilding(final Messenger messenger, final long buildingId, Runnable onSuccess) {
        // Progress is sent with sendMessage under CLIENT_GET_BUILDING. current maps to progress,
        // total to step and count to totalSteps, each cast to int.
        ICacheManagerAdapter cacheProgressListener = new ICacheManagerAdapter() {
            @Override
            public void onDownloadProgressUpdate(long current, long total, long count, String nextPhase) {
                Bundle bundle = new Bundle();
                bundle.putInt("progress", (int) current);
                bundle.putString("phase", nextPhase);
                bundle.putInt("step", (int) total);
                bundle.putInt("totalSteps", (int) count);
                MessageSender.sendMessage(messenger, MessageType.CLIENT_GET_BUILDING, bundle);
            }
        };

        // The cached check is made before the listener is added and the load started.
        boolean cached = this.cacheManager.isBuildingCached(buildingId) && this.cacheManager.areTilesCached(buildingId);

        this.cacheManager.addListener(cacheProgressListener);
        // The async load is always started, and its request id is written into requestIds. When
        // the building and tiles are both cached and forceDownload is off, the future is not
        // waited on and SUCCESS is assumed.
        CppFutureOfCacheManagerStatus future = this.cacheManager.loadBuildingAndTilesAsync(buildingId, requestIds);
        CacheManagerStatus status;
        if (cached && !forceDownload)
            status = CacheManagerStatus.SUCCESS;
        else
            status = future.get();
        // Removed once a status is known, so later progress from a load that is still running is
        // no longer sent to this messenger.
        this.cacheManager.removeListener(cacheProgressListener);

        // Cancellation gets its own message type with an empty bundle instead of an error reply.
        if (status == CacheManagerStatus.CANCELED) {
            Bundle b = new Bundle();
            MessageSender.sendMessage(messenger, MessageType.CLIENT_BUILDING_DOWNLOAD_CANCELED, b);
            return;
        }
        if (status != CacheManagerStatus.SUCCESS) {
            MessageSender.sendError(messenger, MessageType.CLIENT_GET_BUILDING, "Could not download map");
            return;
        }
        // Cached and downloaded results alike are checked by reading the building from its
        // directory. A null read is reported as a corrupt map, and buildingId is left unchanged.
        com.norlavik.model.Building building = BuildingDatabaseReader.loadBuilding(getBuildingDirectory(buildingId));
        if (building == null) {
            MessageSender.sendError(messenger, MessageType.CLIENT_GET_BUILDING, "Corrupt map file");
            return;
        }
        // buildingId is updated before onSuccess runs, so onSuccess can use the directory getters
        // for this building.
        this.buildingId = buildingId;
        if (onSuccess != null) onSuccess.run();

        Bundle b = new Bundle();
        b.putParcelable("building", new com.norlavik.library.model.Building(building));
        MessageSender.forwardMessage(messenger, MessageType.CLIENT_GET_BUILDING, b);
    }

    public long getBuildingId() {
        return this.buildingId;
    }

    public File getTilesDirectory() {
        return new File(cacheManager.getTilesPath(getBuildingId()));
    }

    public File getBuildingDirectory(long buildingId) {
        return new File(cacheManager.getBuildingPath(buildingId));
    }

    public File getCurrentBuildingDirectory() {
        return new File(cacheManager.getBuildingPath(getBuildingId()));
    }

    public CacheManager getCacheManager() {
        return this.cacheManager;
    }

    @Override
    public void release() {
        super.release();
        // The CacheManager came from LocatorService, whose release does not delete it; it is
        // deleted here and the field nulled so it is not used again.
        this.cacheManager.delete();
        this.cacheManager = null;
    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

}
