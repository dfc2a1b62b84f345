package com.norlavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.LocalizationParameters;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Live positioning: a real Worker bound through the client as WorkerTest binds it, radio data given through
 * Robolectric's Bluetooth and Wi-Fi shadows (the device's part), rotation vectors through its SensorManager shadow,
 * and what a location listener registered through Indoors hears of the test building.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePositioningTest {
	private Application app;
	private BluetoothAdapter adapter;
	private ShadowWifiManager wifi;
	private Sensor rotation;
	private ServiceController<Worker> worker;
	private IndoorsFactory.Builder builder;
	private Indoors indoors;
	/** Beacons advertised ("major.minor" at rssi) on each turn of the main looper. */
	private volatile String[] beacons = {};
	private final List<Coordinate> positions = new CopyOnWriteArrayList<Coordinate>();
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/** A plain listener: Indoors wraps it in an adapter that forwards what the service sends. */
	private final IndoorsLocationListener listener = new IndoorsLocationListener() {
		@Override
		public void positionUpdated(Coordinate coordinate, int accuracy) {
			positions.add(coordinate);
		}

		@Override
		public void changedFloor(int level, String name) {
			events.add("floor " + level + " " + name);
		}

		@Override
		public void enteredZones(List<Zone> zones) {
			List<String> names = new ArrayList<String>();
			for (Zone zone : zones) {
				names.add(zone.getName());
			}
			events.add("zones " + names);
		}

		@Override
		public void orientationUpdated(float degrees) {
			events.add("orientation " + Math.round(degrees));
		}

		@Override
		public void buildingLoaded(Building building) {
			events.add("building " + building.getId());
		}

		@Override
		public void onError(IndoorsException e) {
			events.add("error " + e.getErrorCode());
		}

		@Override
		public void leftBuilding(Building building) {
		}

		@Override
		public void loadingBuilding(LoadingBuildingStatus status) {
		}

		@Override
		public void buildingLoadingCanceled() {
		}
	};

	@Before
	public void bindWorker() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestBackend.start(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		adapter = BeaconAdverts.enable(app);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
		Intent intent = new Intent(app, Worker.class).putExtra(Indoors.RUN_LOCALISATION, true);
		worker = Robolectric.buildService(Worker.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class),
				worker.get().onBind(intent));
		bindClient(null);
		indoors.registerLocationListener(listener);
	}

	/** The client's part: a builder, with a listener that Indoors registers once connected. */
	private void bindClient(IndoorsLocationListener builderListener) throws InterruptedException {
		builder = new IndoorsFactory.Builder();
		builder.setContext(app);
		builder.setApiKey("test-key");
		builder.setUserInteractionListener(builderListener);
		builder.build();
		await(() -> builder.getServiceCallback().isConnected());
		indoors = IndoorsFactory.getInstance();
	}

	@After
	public void unbind() throws InterruptedException {
		indoors.pauseSensors();
		indoors.removeLocationListener(listener);
		IndoorsFactory.releaseInstance(builder.getServiceCallback());
		shadowOf(Looper.getMainLooper()).idle();
		worker.destroy();
		BeaconAdverts.awaitScansEnded();
	}

	/** Runs the main looper, where the listener and the Wi-Fi scan results arrive, advertising the beacons. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; positions " + positions + ", events " + events);
			}
			for (String beacon : beacons) {
				String[] idAndRssi = beacon.split(" ");
				BeaconAdverts.advertise(adapter, idAndRssi[0], Integer.parseInt(idAndRssi[1]));
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for a position after those seen so far that is wanted, and returns it. */
	private Coordinate position(Predicate<Coordinate> wanted) throws InterruptedException {
		int seen = positions.size();
		await(() -> positions.subList(seen, positions.size()).stream().anyMatch(wanted));
		return positions.subList(seen, positions.size()).stream().filter(wanted).findFirst().get();
	}

	private void idleFor(long ms) throws InterruptedException {
		long until = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() > until);
	}

	/** Once the engine's window of sightings (0.6 s) has passed, no position comes. */
	private void assertPositionsStop() throws InterruptedException {
		idleFor(1500);
		int before = positions.size();
		idleFor(1500);
		assertEquals(before, positions.size());
	}

	private void hearAccessPoints(ScanResult... results) {
		wifi.setScanResults(Arrays.asList(results));
	}

	private void locateInBuilding42() throws InterruptedException {
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters(), true);
		await(() -> events.contains("building 42"));
		indoors.resumeSensors();
	}

	@Test
	public void heardTransmittersGivePositionFloorAndZonesAtTheListener() throws Exception {
		locateInBuilding42();
		// the two access points of the ground floor, the first far stronger: near it, on the line between them
		hearAccessPoints(ShadowScanResult.newInstance("indoors", "10:10:10:10:10:10", "[ESS]", -45, 2437),
				ShadowScanResult.newInstance("indoors", "10:10:10:10:10:11", "[ESS]", -75, 5180));
		position(c -> c.z == 0 && c.y == 12800 && c.x > 6400 && c.x < 7400);
		assertEquals("floor 0 Ground floor", events.stream().filter(e -> e.startsWith("floor")).findFirst().get());

		hearAccessPoints();
		beacons = new String[] {"1.1 -60"};
		position(c -> c.equals(new Coordinate(3000, 3000, 0)));
		await(() -> events.contains("zones [Entrance, Lobby]"));

		beacons = new String[] {"2.1 -70", "2.2 -55"}; // first floor, nearer 2.2 at (22 m, 3 m)
		position(c -> c.z == 1 && c.y == 3000 && c.x > 15000 && c.x < 22000);
		await(() -> events.contains("zones [Office]"));
		assertTrue(events.toString(), events.contains("floor 1 First floor"));
	}

	@Test
	public void pauseStopsTheRadioFlowAndResumeRestartsIt() throws Exception {
		locateInBuilding42();
		beacons = new String[] {"1.1 -60"};
		hearAccessPoints(ShadowScanResult.newInstance("indoors", "10:10:10:10:10:10", "[ESS]", -45, 2437));
		position(c -> c.z == 0);

		indoors.pauseSensors();
		assertPositionsStop();

		indoors.resumeSensors();
		position(c -> c.z == 0);
	}

	@Test
	public void rotationVectorSamplesGiveOrientationUpdates() throws Exception {
		locateInBuilding42();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// a quarter turn about the vertical axis: azimuth -90 degrees, as Android's getOrientation gives it
		await(() -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
					.setValues(new float[] {0f, 0f, 0.70710677f, 0.70710677f}).setTimestamp(1).build());
			return events.contains("orientation -90");
		});
	}

	@Test
	public void listenersJoiningLeavingAndReturningAfterARebind() throws Exception {
		locateInBuilding42();
		beacons = new String[] {"1.1 -60"};
		position(c -> c.equals(new Coordinate(3000, 3000, 0)));

		indoors.pauseSensors();
		assertPositionsStop();
		// a listener joining while locating hears the building, floor and last position at once
		List<String> late = new CopyOnWriteArrayList<String>();
		IndoorsLocationAdapter joining = new IndoorsLocationAdapter() {
			@Override
			public void buildingLoaded(Building building) {
				late.add("building " + building.getId());
			}

			@Override
			public void changedFloor(int level, String name) {
				late.add("floor " + level);
			}

			@Override
			public void positionUpdated(Coordinate coordinate, int accuracy) {
				late.add(coordinate.toString());
			}
		};
		indoors.registerLocationListener(joining);
		await(() -> late.size() >= 3);
		assertEquals(Arrays.asList("building 42", "floor 0", new Coordinate(3000, 3000, 0).toString()), late);
		indoors.removeLocationListener(joining);

		// the instance released and built again: the same listener registers with the new session
		IndoorsFactory.releaseInstance(builder.getServiceCallback());
		bindClient(listener);
		indoors.resumeSensors();
		position(c -> c.equals(new Coordinate(3000, 3000, 0)));

		// with no listener left the engine stops locating
		indoors.removeLocationListener(listener);
		assertPositionsStop();
	}

	@Test
	public void noPositionsWithoutALocatedBuildingOrWhileItIsNotLocated() throws Exception {
		// registered before any building: the service reports that it cannot locate yet
		await(() -> events.contains("error " + ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED));
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters(), false);
		await(() -> events.contains("building 42"));
		indoors.resumeSensors();
		beacons = new String[] {"1.1 -60"};
		idleFor(1500);
		assertEquals(Collections.emptyList(), positions);
		indoors.setLocatedCloudBuilding(42, new LocalizationParameters(), true); // the same radios, now located
		position(c -> c.equals(new Coordinate(3000, 3000, 0)));
	}
}
