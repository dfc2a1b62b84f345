/*
 * Lists and loads buildings through the native CacheManager it takes from IndoorsEngine in init,
 * which must run before any request. Each request method posts its work to the worker's handler,
 * so requests run one at a time in order. Listing sends one reply. Loading sends progress 25, 50
 * and 75, then a final reply with the building, or an error that stops the sequence. A successful
 * load records currentBuildingId, which the directory getters then use. destroy deletes the shared
 * CacheManager, and IndoorsEngine does not delete it.
 */
package com.norlavik.core;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.library.model.Building;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.CacheManagerStatus;
import com.norlavik.locator.CppVectorOfBuildingInfo;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.MessageType;
import com.norlavik.service.MessageSender;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildingManager extends BaseWorker {
    private static final Logger LOG = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    private CacheManager cacheManager;
    /**
     * Stays 0 until a building loads, and keeps the last good id when a later load fails.
     */
    private long currentBuildingId;

    public void init(IndoorsEngine engine, File rootPath) {
        super.initialize(rootPath);
        this.cacheManager = engine.getCacheManager();
    }

    public void requestOnlineBuildings(final Messenger replyMessenger) {
        handler.post(new Runnable() {
            public void run() {
                sendOnlineBuildings(replyMessenger);
            }
        });
    }

    private void sendOnlineBuildings(Messenger replyMessenger) {
        // The online list is refreshed first. A non-SUCCESS status sends an error with the status
        // text and no list.
        CacheManagerStatus status = cacheManager.refreshBuildings();

        if (status != CacheManagerStatus.SUCCESS) {
            MessageSender.sendError(replyMessenger, MessageType.CLIENT_GET_ONLINE_BUILDINGS, "error getting online buildings: "+status.toString());
            return;
        }

        CppVectorOfBuildingInfo nativeBuildings = cacheManager.listBuildings();
        ArrayList<Building> onlineBuildings = filterBuildings(nativeBuildings, false);

        Bundle data = new Bundle();
        data.putParcelableArrayList("buildings", onlineBuildings);
        MessageSender.forwardMessage(replyMessenger, MessageType.CLIENT_GET_ONLINE_BUILDINGS, data);
    }

    public void requestImportedBuildings(final Messenger replyMessenger) {
        handler.post(new Runnable() {
            public void run() {
                sendImportedBuildings(replyMessenger);
            }
        });
    }

    private void sendImportedBuildings(Messenger replyMessenger) {
        // No refresh here; this lists only what the cache manager already holds.
        CppVectorOfBuildingInfo nativeBuildings = cacheManager.listBuildings();
        ArrayList<Building> cachedBuildings = filterBuildings(nativeBuildings, true);

        Bundle data = new Bundle();
        data.putParcelableArrayList("buildings", cachedBuildings);
        MessageSender.forwardMessage(replyMessenger, MessageType.CLIENT_GET_IMPORTED_BUILDINGS, data);
    }

    private ArrayList<Building> filterBuildings(CppVectorOfBuildingInfo nativeBuildings, boolean cached) {
        ArrayList<Building> imported = new ArrayList<Building>();
        // Each matching native entry is converted to a public Building, in native order.
        for (int i = 0; i < nativeBuildings.size(); i++) {
            CacheManager.BuildingInfo nativeInfo = nativeBuildings.get(i);
            if (cached == nativeInfo.getIs_cached() || !cached == nativeInfo.getIs_online()) {
                imported.add(toBuilding(nativeInfo));
            }
        }
        return imported;
    }

    private Building toBuilding(CacheManager.BuildingInfo nativeInfo) {
        com.norlavik.model.Building internal = new com.norlavik.model.Building();
        internal.setId(nativeInfo.getBuilding_id());
        internal.setName(nativeInfo.getName());
        internal.setDescription(nativeInfo.getDescription());
        internal.setRotation((float)nativeInfo.getRotation());
        // Degrees are scaled to integer microdegrees and truncated toward zero: 48.1371549 becomes
        // 48137154, and -11.5000009 becomes -11500000.
        internal.setLatOrigin((int)(nativeInfo.getLatitude()*1e6));
        internal.setLonOrigin((int)(nativeInfo.getLongitude()*1e6));

        return new Building(internal);
    }

    public void requestBuilding(final Messenger replyMessenger, final long buildingId, final Runnable onLoadedCallback) {
        handler.post(new Runnable() {
            public void run() {
                downloadBuilding(replyMessenger, buildingId, onLoadedCallback);
            }
        });
    }

    /**
     * One Bundle is reused and updated for every progress step and the final reply.
     */
    private void downloadBuilding(Messenger replyMessenger, long buildingId, Runnable onLoadedCallback) {
        Bundle data = new Bundle();
        data.putInt("progress", 25);
        MessageSender.sendMessage(replyMessenger, MessageType.CLIENT_GET_BUILDING, data);

        // Both the building and its tiles are loaded before either status is checked, so a failed
        // building load still triggers a tile load.
        CacheManagerStatus buildingStatus = cacheManager.loadBuilding(buildingId, false);

        data.putInt("progress", 50);
        MessageSender.sendMessage(replyMessenger, MessageType.CLIENT_GET_BUILDING, data);

        CacheManagerStatus tileStatus = cacheManager.loadTiles(buildingId, false);

        if (tileStatus != CacheManagerStatus.SUCCESS || buildingStatus != CacheManagerStatus.SUCCESS) {
            MessageSender.sendError(replyMessenger, MessageType.CLIENT_GET_BUILDING, "could not download map");
            return;
        }
        data.putInt("progress", 75);
        MessageSender.sendMessage(replyMessenger, MessageType.CLIENT_GET_BUILDING, data);

        File mapFile = getBuildingFile(buildingId);
        com.norlavik.model.Building building = BuildingDatabaseReader.loadBuilding(mapFile);
        // A null result counts as a corrupt map file, and currentBuildingId keeps its previous
        // value.
        if (building == null) {
            MessageSender.sendError(replyMessenger, MessageType.CLIENT_GET_BUILDING, "corrupt map file");
            return;
        }

        // The id is set before the callback runs on the handler thread, so the callback can
        // already use getTilesDirectory and getBuildingDirectory. The 100 reply goes out only
        // after the callback returns.
        currentBuildingId = buildingId;
        if (onLoadedCallback != null) {
            onLoadedCallback.run();
        }

        data.putInt("progress", 100);
        data.putParcelable("building", new Building(building));
        MessageSender.forwardMessage(replyMessenger, MessageType.CLIENT_GET_BUILDING, data);
    }

    public long getCurrentBuildingId() {
        return currentBuildingId;
    }

    public File getTilesDirectory() {
        String tilesPath = cacheManager.getTilesPath(getCurrentBuildingId());
        return new File(tilesPath);
    }

    public File getBuildingFile(long buildingId) {
        String buildingPath = cacheManager.getBuildingPath(buildingId);
        return new File(buildingPath);
    }

    /**
     * Gives the same path as getBuildingFile(getCurrentBuildingId()).
     */
    public File getBuildingDirectory() {
        String buildingPath = cacheManager.getBuildingPath(getCurrentBuildingId());
        return new File(buildingPath);
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * This class deletes the CacheManager created by IndoorsEngine. The field is then nulled, so
     * every later request would throw.
     */
    @Override public void destroy() {
        super.destroy();
        cacheManager.delete();
        cacheManager = null;
    }
}
