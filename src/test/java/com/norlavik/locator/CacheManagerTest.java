package com.norlavik.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.norlavik.core.HttpNetworkProvider;
import com.norlavik.core.NativeLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendServer;

/**
 * The native NetworkManager and CacheManager (stand-in library) fetching through the Java
 * HttpNetworkProvider from the stand-in server, which holds test building 42.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private HttpNetworkProvider provider;
    private NetworkManager network;
    private CacheManager cache;

    @Before
    public void setUp() throws Exception {
        NativeLoader.load();
        server = BackendServer.start(0, new File("stubs/server/data"), tmp.newFolder("server"));
        provider = new HttpNetworkProvider(RuntimeEnvironment.getApplication());
        network = new NetworkManager(tmp.newFolder("mmt").getPath());
        network.init(provider);
        network.setDefaultBaseUrl(server.getUrl() + "indoors/rest/");
        cache = new CacheManager(network, tmp.newFolder("cache").getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs a blocking native call on its own thread while this thread runs the main looper, where
     * HttpNetworkProvider reports each request's status. */
    private static <T> T pumping(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    private CacheManager.BuildingInfo find(CppVectorOfBuildingInfo list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBuilding_id() == id) return list.get(i);
        }
        return null;
    }

    private static byte[] head(File file, int n) throws Exception {
        byte[] all = Files.readAllBytes(file.toPath());
        return java.util.Arrays.copyOf(all, n);
    }

    @Test
    public void listsBuildingAndLoadsItsDatabaseAndTiles() throws Exception {
        assertEquals(CacheManagerStatus.SUCCESS, pumping(cache::refreshBuildings));
        CppVectorOfBuildingInfo list = cache.listBuildings();
        CacheManager.BuildingInfo info = find(list, 42);
        assertNotNull(info);
        assertEquals("Test Building", info.getName());
        assertEquals(48.137123, info.getLatitude(), 1e-9);
        assertEquals(11.575491, info.getLongitude(), 1e-9);
        assertTrue(info.getIs_online());
        assertFalse(info.getIs_cached());

        final List<String> events = new ArrayList<>();
        ICacheManagerListener listener = new ICacheManagerListener() {
            @Override
            public void onDownloadProgressUpdate(long progress, long step, long steps, String phase) {
                synchronized (events) {
                    events.add(phase + " " + progress + " " + step + "/" + steps);
                }
            }

            @Override
            public void handleBuildingAvailableEvent(long id) {
                synchronized (events) {
                    events.add("building " + id);
                }
            }

            @Override
            public void handleTilesAvailableEvent(long id) {
                synchronized (events) {
                    events.add("tiles " + id);
                }
            }
        };
        cache.addListener(listener);
        long[] ids = new long[1];
        CppFutureOfCacheManagerStatus future = cache.loadBuildingAndTilesAsync(42, ids);
        assertEquals(CacheManagerStatus.SUCCESS, pumping(future::get));
        cache.removeListener(listener);

        File db = new File(cache.getBuildingPath(42));
        assertEquals("SQLite format 3\0", new String(head(db, 16), "US-ASCII"));
        File tiles = new File(cache.getTilesPath(42));
        // two floors, each 2 x 2 tiles of size 1 and one tile of size 2
        for (String tile : new String[] {"0/default-map/1/0_0.png", "0/default-map/1/1_1.png",
                "0/default-map/2/0_0.png", "1/default-map/1/0_1.png", "1/default-map/2/0_0.png"}) {
            assertEquals(tile, "\u0089PNG", new String(head(new File(tiles, tile), 4), "ISO-8859-1"));
        }
        assertTrue(cache.isBuildingCached(42) && cache.areTilesCached(42));
        String db0 = CacheManager.getKPhaseDownloadingDb() + " 0 1/1";
        String last = CacheManager.getKPhaseDownloadingTiles() + " 100 10/10";
        assertEquals(db0, events.get(0));
        assertTrue(events.toString(), events.indexOf("building 42") < events.indexOf(last));
        assertEquals("tiles 42", events.get(events.size() - 1));
        assertTrue(find(cache.listBuildings(), 42).getIs_cached());
    }

    @Test
    public void unknownBuildingFailsAndIsNotCached() throws Exception {
        CppFutureOfCacheManagerStatus future = cache.loadBuildingAndTilesAsync(4711, new long[1]);
        assertEquals(CacheManagerStatus.FAIL_NO_SUCH_BUILDING, pumping(future::get));
        assertFalse(cache.isBuildingCached(4711));
        assertFalse(cache.areTilesCached(4711));
    }

    @Test
    public void canceledLoadLeavesNothingCached() throws Exception {
        long[] ids = new long[1];
        CppFutureOfCacheManagerStatus future = cache.loadBuildingAndTilesAsync(42, ids);
        cache.cancelRequest(ids[0]);
        assertEquals(CacheManagerStatus.CANCELED, pumping(future::get));
        assertFalse(cache.isBuildingCached(42));
        assertFalse(cache.areTilesCached(42));
    }

    @Test
    public void unreachableServerIsANetworkFailure() throws Exception {
        server.stop();
        assertEquals(CacheManagerStatus.FAIL_NETWORK, pumping(cache::refreshBuildings));
    }

    @Test
    public void mapDirectoryAddsItsDatabasesAsCachedBuildings() throws Exception {
        File dir = tmp.newFolder("maps");
        File file = new File(dir, "museum.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE building (id INTEGER PRIMARY KEY, latorigin INTEGER, lonorigin INTEGER, name TEXT,"
                + " description TEXT, rotation REAL)");
        db.execSQL("INSERT INTO building VALUES (7, 52520008, 13404954, 'Museum', 'imported', 30.0)");
        db.close();
        Files.write(new File(dir, "notes.txt").toPath(), "not a map".getBytes("UTF-8"));

        cache.addMapDirectory(dir.getPath());
        CacheManager.BuildingInfo info = find(cache.listBuildings(), 7);
        assertEquals("Museum", info.getName());
        assertEquals(30.0, info.getRotation(), 0);
        assertTrue(info.getIs_cached());
        assertFalse(info.getIs_online());
        assertEquals(file.getPath(), cache.getBuildingPath(7));
        assertTrue(cache.isBuildingCached(7));
    }
}
