package com.norlavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.core.CacheDirectories;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.LocalizationParameters;
import com.norlavik.library.TileRequester;
import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.TileKey;
import com.norlavik.library.model.Zone;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowService;

/**
 * The client library (IndoorsFactory.Builder, Indoors) bound to a real Worker, which Robolectric
 * serves for the bind as Android would, against the stand-in server holding building 42.
 * Radio data comes as beacon adverts through Robolectric's Bluetooth shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private ServiceController<Worker> worker;
	private IndoorsFactory.Builder builder;
	private Indoors indoors;
	private final Listener listener = new Listener();

	/** Records what reaches a registered location listener. */
	private static class Listener extends IndoorsLocationAdapter {
		final List<LoadingBuildingStatus> loading = new ArrayList<LoadingBuildingStatus>();
		final List<Coordinate> positions = new ArrayList<Coordinate>();
		final List<Integer> floors = new ArrayList<Integer>();
		final List<IndoorsException> errors = new ArrayList<IndoorsException>();
		Building building;

		@Override
		public void onError(IndoorsException e) {
			errors.add(e);
		}

		@Override
		public void loadingBuilding(LoadingBuildingStatus status) {
			loading.add(status);
		}

		@Override
		public void buildingLoaded(Building building) {
			this.building = building;
		}

		@Override
		public void positionUpdated(Coordinate coordinate, int accuracy) {
			positions.add(coordinate);
		}

		@Override
		public void changedFloor(int level, String name) {
			floors.add(level);
		}
	}

	/** Records what reaches a building request. */
	private static class Loading implements LoadingBuildingCallback {
		final List<String> events = new ArrayList<String>();
		Building building;

		@Override
		public void loadingBuilding(LoadingBuildingStatus status) {
			events.add(status.getPhase() + " " + status.getProgress());
		}

		@Override
		public void buildingLoaded(Building building) {
			this.building = building;
			events.add("loaded");
		}

		@Override
		public void buildingLoadingCanceled() {
			events.add("canceled");
		}

		@Override
		public void onError(IndoorsException e) {
			events.add("error " + e.getMessage());
		}
	}

	@Before
	public void bindWorker() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestBackend.start(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The host's part: Android creates the service and hands its binder to bindService.
		Intent intent = new Intent(app, Worker.class).putExtra(Indoors.RUN_LOCALISATION, true);
		worker = Robolectric.buildService(Worker.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class),
				worker.get().onBind(intent));

		builder = new IndoorsFactory.Builder();
		builder.setContext(app);
		builder.setApiKey("test-key");
		builder.setUserInteractionListener(listener);
		builder.build();
		await(() -> builder.getServiceCallback().isConnected());
		indoors = IndoorsFactory.getInstance();
	}

	@After
	public void unbind() throws InterruptedException {
		IndoorsFactory.releaseInstance(builder.getServiceCallback());
		idle();
		worker.destroy();
		BeaconAdverts.awaitScansEnded();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, where the client gets its replies, until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
		}
	}

	private static <T> T reply(Consumer<Consumer<T>> request) throws InterruptedException {
		AtomicReference<T> result = new AtomicReference<T>();
		request.accept(result::set);
		await(() -> result.get() != null);
		return result.get();
	}

	private static List<Object> names(List<?> items) {
		List<Object> names = new ArrayList<Object>();
		for (Object item : items) {
			names.add(item instanceof Zone ? ((Zone) item).getName() : ((Building) item).getId());
		}
		return names;
	}

	/** Building 42 from the online list (the server may hold others, e.g. clones). */
	private Building building42() throws InterruptedException {
		List<Building> online = reply(c -> indoors.getOnlineBuildings(c::accept));
		int i = names(online).indexOf(42L);
		assertTrue(names(online).toString(), i >= 0);
		return online.get(i);
	}

	private List<Building> imported() throws InterruptedException {
		return reply(c -> indoors.getImportedBuildings(c::accept));
	}

	private Loading load(Building building) throws InterruptedException {
		Loading loading = new Loading();
		indoors.getBuilding(building, loading);
		await(() -> loading.building != null);
		return loading;
	}

	@Test
	public void listsOnlineBuildingsAndLoadsOneWithProgress() throws Exception {
		Building building = building42();
		assertEquals("Test Building", building.getName());
		assertTrue(imported().isEmpty());

		Loading loading = load(building);
		assertEquals("Database 0", loading.events.get(0));
		assertTrue(loading.events.toString(), loading.events.indexOf("Tiles 100") < loading.events.indexOf("loaded"));
		assertEquals(2, loading.building.getFloors().size());
		assertEquals(Arrays.asList(42L), names(imported()));
	}

	@Test
	public void cancelsADownloadAndReloadsACachedBuildingOnlyWhenBackgroundDownloadsAreDisabled() throws Exception {
		Building building = building42();
		Loading canceled = new Loading();
		indoors.getBuilding(building, canceled);
		// Canceled once the database is in, while the tiles come.
		await(() -> canceled.events.contains("Tiles 50"));
		indoors.cancelBuildingDownload();
		await(() -> canceled.events.contains("canceled"));
		assertTrue(imported().isEmpty());

		load(building);
		// Cached: answered at once, before the tiles are fetched again.
		assertFalse(load(building).events.contains("Tiles 100"));
		indoors.setDisableBackgroundDownload(true);
		assertTrue(load(building).events.contains("Tiles 100"));
	}

	@Test
	public void addsAMapDirectoryWhoseBuildingsCountAsImportedAndLoadFromIt() throws Exception {
		File maps = tmp.newFolder("maps");
		// Building 4242, which the server does not have, with one tile in the tiles folder beside its database.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(TestBuilding.create(maps).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE building SET id = 4242");
		db.execSQL("UPDATE floor SET building_id = 4242");
		db.close();
		File tile = new File(maps, "tiles/0/default-map/1/1_1.png");
		tile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tile)) {
			Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		indoors.addMapDirectory(maps);
		List<Building> imported = imported();
		assertEquals(Arrays.asList(4242L), names(imported));

		assertEquals(2, load(imported.get(0)).building.getFloors().size());
		indoors.setDisableBackgroundDownload(true); // now the answer waits for the load, which fetches nothing
		Loading loading = load(imported.get(0));
		assertEquals(Arrays.asList("loaded"), loading.events);
		assertTrue(tiles(loading.building, 1).contains("1_1 256"));
	}

	@Test
	public void locatedBuildingServesZonesRoutesAndTiles() throws Exception {
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters(), false);
		await(() -> listener.building != null);
		assertEquals(42, listener.building.getId());
		assertEquals(100, listener.loading.get(listener.loading.size() - 1).getProgress());

		assertEquals(Arrays.asList("Stairwell"), names(reply(c -> indoors.getZones(listener.building, c::accept))));
		assertEquals(Arrays.asList("Entrance", "Lab", "Office", "Lobby"),
				names(reply(c -> indoors.getDebugZones(listener.building, c::accept))));

		List<Coordinate> route = reply(c -> indoors.getRouteAToB(new Coordinate(2500, 2500, 0),
				new Coordinate(20500, 4500, 1), new RoutingCallback() {
					@Override
					public void setRoute(ArrayList<Coordinate> route) {
						c.accept(route);
					}

					@Override
					public void onError(IndoorsException e) {
						fail(e.getMessage());
					}
				}));
		assertEquals(Arrays.asList(new Coordinate(2500, 2500, 0), new Coordinate(2000, 2000, 0),
				new Coordinate(12800, 2000, 0), new Coordinate(12800, 12800, 0), new Coordinate(12800, 12800, 1),
				new Coordinate(20000, 4000, 1), new Coordinate(20500, 4500, 1)), route);

		List<Object> tiles = tiles(listener.building, 1, 7);
		assertTrue(tiles.toString(), tiles.contains("1_1 256"));
		// a tile that is missing is asked for again, and answered again
		assertTrue(tiles(listener.building, 7).get(0) instanceof IndoorsException);
	}

	/** Requests the ground floor's tiles (cell, cell) of the first tile size and waits for the answers. */
	private List<Object> tiles(Building building, int... cells) throws InterruptedException {
		Floor ground = building.getFloorByLevel(0);
		final List<Object> tiles = new ArrayList<Object>();
		TileRequester requester = indoors.getTileRequester(new TileRequester.TileRequestCallback() {
			@Override
			public void tileFinished(TileKey tile, Bitmap bitmap) {
				tiles.add(tile.getRow() + "_" + tile.getCol() + " " + bitmap.getWidth());
			}

			@Override
			public void onError(IndoorsException e) {
				tiles.add(e);
			}
		});
		for (int cell : cells) {
			requester.requestTile(new TileKey(building, ground, ground.getDefaultMap().getTiles().get(0), cell, cell));
		}
		await(() -> tiles.size() == cells.length);
		return tiles;
	}

	@Test
	public void evaluationModeSendsSimulatedPositionsToTheListenerUntilItIsOff() throws Exception {
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters().setPositionUpdateInterval(100), false);
		await(() -> listener.building != null);
		indoors.enableEvaluationMode();
		await(() -> listener.positions.size() >= 3);
		Coordinate first = listener.positions.get(0);
		assertEquals((Integer) first.z, listener.floors.get(0));
		for (Coordinate c : listener.positions) {
			assertTrue(c.toString(), c.x >= 0 && c.x <= 25600 && c.y >= 0 && c.y <= 25600);
		}

		indoors.disableEvaluationMode();
		Thread.sleep(300);
		idle();
		int count = listener.positions.size();
		// a listener added while it is off does not turn it on again
		indoors.registerLocationListener(new IndoorsLocationAdapter() {});
		idle();
		Thread.sleep(300);
		idle();
		assertEquals(count, listener.positions.size());
	}

	/** Advertises iBeacons 1.1 at (3 m, 3 m) at -60 dBm and 1.2 at (22 m, 3 m) at -80 dBm until a new position matches. */
	private Coordinate hear(Predicate<Coordinate> wanted) throws Exception {
		int seen = listener.positions.size();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			advertise(1, -60);
			advertise(2, -80);
			idle();
			for (; seen < listener.positions.size(); seen++) {
				if (wanted.test(listener.positions.get(seen))) {
					return listener.positions.get(seen);
				}
			}
		}
		fail("no such position after " + listener.positions);
		return null;
	}

	private static void advertise(int minor, int rssi) {
		UUID uuid = UUID.fromString("F7826DA6-4FA2-4E98-8024-BC5B71E0893E");
		byte[] advert = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
				.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
				.putShort((short) 1).putShort((short) minor).put((byte) -59).array();
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			scan.onLeScan(ShadowBluetoothDevice.newInstance("C4:7C:8D:6A:3E:0" + minor), rssi, advert);
		}
	}

	@Test
	public void routeSnappingPlainAndPredefinedReachesTheLocator() throws Exception {
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters(), true);
		await(() -> listener.building != null);
		indoors.resumeSensors();
		hear(c -> c.y == 3000 && c.x > 3000); // between the two beacons, nearer 1.1

		ArrayList<Coordinate> route = new ArrayList<Coordinate>(Arrays.asList(new Coordinate(2000, 5000, 0),
				new Coordinate(12000, 5000, 0)));
		indoors.enableRouteSnapping(route);
		indoors.setRouteSnappingMaxDistance(3000);
		hear(c -> c.y == 5000);
		indoors.setRouteSnappingMaxDistance(1000); // the route is 2 m away
		hear(c -> c.y == 3000);
		indoors.setRouteSnappingMaxDistance(3000);
		hear(c -> c.y == 5000);
		indoors.disableRouteSnapping();
		hear(c -> c.y == 3000);

		indoors.enablePredefinedRouteSnapping();
		indoors.setPredefinedRouteSnappingMaxDistance(3000);
		hear(c -> c.y == 2000); // onto the corridor from waypoint (2 m, 2 m) to (12.8 m, 2 m)
		indoors.setPredefinedRouteSnappingMaxDistance(500);
		hear(c -> c.y == 3000);
		indoors.setPredefinedRouteSnappingMaxDistance(3000);
		hear(c -> c.y == 2000);
		indoors.disablePredefinedRouteSnapping();
		hear(c -> c.y == 3000);
		indoors.pauseSensors();
	}

	@Test
	public void aBuildingTheServerLacksIsReportedToTheUserInteractionListener() throws Exception {
		indoors.setLocatedCloudBuilding(999, new LocalizationParameters(), false);
		await(() -> listener.errors.toString().contains("Could not download map"));
		assertNull(listener.building);
	}

	@Test
	public void servesDebugInfoAndTurnsTheForegroundServiceOnAndOff() throws Exception {
		DebugInfo info = reply(c -> indoors.getDebugInfo(c::accept));
		assertTrue(info.toString(), info.toString().contains("radioProvider"));

		ShadowService service = shadowOf(worker.get());
		indoors.setForegroundService(true, "Locating");
		await(() -> service.getLastForegroundNotification() != null);
		assertEquals("Locating", service.getLastForegroundNotification().tickerText);
		indoors.setForegroundService(false, null);
		await(service::isForegroundStopped);
	}

	@Test
	public void resetsToFactoryDefaultByDeletingTheStorage() throws Exception {
		File storage = CacheDirectories.getStorageDirectory(app);
		AtomicReference<Message> reply = new AtomicReference<Message>();
		Message reset = Message.obtain(null, MessageType.RESET_TO_FACTORY_DEFAULT.ordinal());
		reset.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> {
			reply.set(Message.obtain(m));
			return true;
		}));
		indoors.sendMessage(reset);
		await(() -> reply.get() != null);
		assertEquals(MessageType.RESET_TO_FACTORY_DEFAULT.ordinal(), reply.get().what);
		assertFalse(storage.exists());
	}
}
