package com.norlavik.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.NativeLoader;
import com.norlavik.service.TestBackend;
import com.norlavik.service.handlers.LocatorService;
import com.norlavik.service.rest.RestClient;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubs.server.BackendServer;

/**
 * The native positioning engine (stand-in library) on test building 42 (its map database made by the stand-in
 * server from building.sql and added as a map directory): built by LocatorService with the app's providers, or
 * through the SWIG classes with small Java providers as its directors. Radio map: iBeacons ...1.1 at (3 m, 3 m) and ...1.2 at (22 m, 3 m) on the ground floor,
 * ...2.1 at (3 m, 3 m) and ...2.2 at (22 m, 3 m) on the first floor, all -59 dBm at one metre.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {
    private static final String UUID_TEXT = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E", BEACON = UUID_TEXT + ".";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BlockingQueue<Fix> fixes = new LinkedBlockingQueue<>();
    // directors, made once the library is loaded
    private Radio radio;
    private Sensors sensors;
    private ILocationProvider location;
    private ILocationListener listener;
    private File maps;
    private InputManager input;
    private Locator locator;

    private static class Fix {
        final double x, y;
        final int floor;
        final List<String> zones = new ArrayList<>();

        Fix(double x, double y, int floor) {
            this.x = x;
            this.y = y;
            this.floor = floor;
        }
    }

    /** One iBeacon receiver (id 7); records the engine's calls. */
    private static class Radio extends IRadioProvider {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        volatile IRadioProviderListener listener;

        @Override
        public RadioStatus initialize() {
            calls.add("initialize");
            return RadioStatus.RADIO_OK;
        }

        @Override
        public RadioStatus addListener(IRadioProviderListener l) {
            listener = l;
            RadioReceiver receiver = new RadioReceiver();
            receiver.setReceiverId(7);
            receiver.setRadioType(RadioType.RADIO_IBEACON);
            l.receiverAvailable(receiver);
            return RadioStatus.RADIO_OK;
        }

        @Override
        public RadioStatus removeListener(IRadioProviderListener l) {
            return RadioStatus.RADIO_OK;
        }

        @Override
        public RadioStatus setRadioPriority(RadioType type, RadioPriority priority) {
            calls.add(type + " " + priority);
            return RadioStatus.RADIO_OK;
        }

        void hear(String beacon, int rssi) {
            RadioData data = new RadioData();
            data.setSsid(BEACON + beacon);
            data.setRssi(rssi);
            data.setTimestamp(System.currentTimeMillis());
            listener.gotData(data, 7);
        }
    }

    private static class Sensors extends ISensorProvider {
        final List<SensorType> enabled = Collections.synchronizedList(new ArrayList<>());
        volatile ISensorProviderListener listener;

        @Override
        public SensorStatus initialize(ISensorProviderListener l) {
            listener = l;
            return SensorStatus.SENSOR_OK;
        }

        @Override
        public SensorStatus enableSensor(SensorType type, int rate, int latency) {
            enabled.add(type);
            return SensorStatus.SENSOR_OK;
        }

        @Override
        public SensorStatus removeListener(ISensorProviderListener l) {
            return SensorStatus.SENSOR_OK;
        }

        @Override
        public SensorStatus disableSensor(SensorType type) {
            return SensorStatus.SENSOR_OK;
        }
    }

    @Before
    public void setUp() throws Exception {
        NativeLoader.load();
        location = new ILocationProvider() {
            @Override
            public LocationStatus initialize() {
                return LocationStatus.LOCATION_OK;
            }

            @Override
            public LocationStatus registerListener(ILocationProviderListener l) {
                return LocationStatus.LOCATION_OK;
            }

            @Override
            public LocationStatus deregisterListener(ILocationProviderListener l) {
                return LocationStatus.LOCATION_OK;
            }
        };
        listener = new ILocationListener() {
            @Override
            public void update(LocationUpdate update) {
                CppVectorOfStrings zones = update.getCurrentZones();
                Fix fix = new Fix(update.getX(), update.getY(), (int) update.getZ());
                for (int i = 0; i < zones.size(); i++) {
                    fix.zones.add(zones.get(i));
                }
                fixes.add(fix);
            }
        };
        File work = tmp.newFolder("server");
        BackendServer.start(0, new File("stubs/server/data"), work).stop();
        maps = new File(work, "buildings");
    }

    /** The engine with the test's providers as directors. */
    private void engine() throws Exception {
        radio = new Radio();
        sensors = new Sensors();
        CacheManager cache = new CacheManager(new NetworkManager(tmp.newFolder("mmt").getPath()),
                tmp.newFolder("cache").getPath());
        cache.addMapDirectory(maps.getPath());
        input = new InputManager(radio, sensors, location, cache);
        locate(input, cache);
    }

    /** A locator as LocalizationTask.startLocatingNow builds it, cycling every 200 ms over the last 600 ms. */
    private void locate(InputManager input, CacheManager cache) {
        input.setEmulatedScanRate(200);
        locator = new Locator(input, cache);
        locator.addListener(listener);
        locator.setDutyCycle(100);
        locator.forceBuilding(42);
    }

    @After
    public void tearDown() {
        if (locator != null) locator.delete();
        if (input != null) input.delete();
    }

    interface Ears {
        void hear(String beacon, int rssi) throws Exception;
    }

    /** Hears the two beacons every 100 ms until an update matches; returns it. */
    private Fix hear(Ears ears, Predicate<Fix> wanted, String near, int nearRssi, String far, int farRssi)
            throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ears.hear(near, nearRssi);
            ears.hear(far, farRssi);
            Fix fix = fixes.poll(100, TimeUnit.MILLISECONDS);
            if (fix != null && wanted.test(fix)) return fix;
        }
        fail("no such update");
        return null;
    }

    private static byte[] iBeacon(String majorMinor) {
        UUID uuid = UUID.fromString(UUID_TEXT);
        String[] ids = majorMinor.split("\\.");
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort(Short.parseShort(ids[0])).putShort(Short.parseShort(ids[1])).put((byte) -59).array();
    }

    /** LocatorService builds the engine on the app's providers; the beacons' adverts come through Robolectric's
     * Bluetooth shadow. */
    @Test
    public void positionFloorAndZonesFollowFromTheBeaconsHeard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestBackend.start(context); // settings.properties, read once by DebugSettings, point at the stand-in server
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        LocatorService service = new LocatorService();
        service.startLocator(context, tmp.newFolder("root"), new RestClient(executor, context),
                new BluetoothBeaconSource(context), new WifiSource(executor, context));
        try {
            service.getCacheManager().addMapDirectory(maps.getPath());
            locate(service.getInputManager(), service.getCacheManager());
            locator.setStrategies(StrategyFactory.getBufferCombinerStrategies(service.getInputManager()));
            locator.start();
            assertTrue(locator.isRunning());
            service.getSensorManager().start(); // LocalizationTask.startCollecting
            Thread.sleep(500);
            assertTrue("nothing heard, no update", fixes.isEmpty());
            Ears ears = (beacon, rssi) -> {
                for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                    String mac = String.format("C4:7C:8D:6A:3E:%02X", beacon.hashCode() & 0xff);
                    scan.onLeScan(ShadowBluetoothDevice.newInstance(mac), rssi, iBeacon(beacon));
                }
                shadowOf(Looper.getMainLooper()).idle();
            };

            // weights 10^((rssi + 59) / 20): 0.891 at -60 dBm, 0.089 at -80, 0.050 at -85
            Fix ground = hear(ears, f -> f.floor == 0 && f.x > 3, "1.1", -60, "1.2", -80); // both heard
            assertEquals((0.891 * 3 + 0.089 * 22) / 0.980, ground.x, 0.01);
            assertEquals(3.0, ground.y, 1e-9);
            assertEquals(Arrays.asList("Entrance", "Lobby"), ground.zones);

            Fix first = hear(ears, f -> f.floor == 1 && f.x < 22, "2.2", -60, "2.1", -85);
            assertEquals((0.891 * 22 + 0.050 * 3) / 0.941, first.x, 0.01);
            assertEquals(Arrays.asList("Office"), first.zones);
            locator.setParameter(LocatorParams.getKSnapToBeaconThreshold(), "-65");
            assertEquals(22.0, hear(ears, f -> f.x > 21, "2.2", -60, "2.1", -85).x, 1e-9);
        } finally {
            locator.delete();
            locator = null;
            service.getSensorManager().stop();
            service.release();
            executor.shutdownNow();
        }
    }

    @Test
    public void snapsOntoRouteWithinThresholdAndOntoWaypointGraph() throws Exception {
        engine();
        locator.setStrategies(StrategyFactory.getProximityOnlyStrategies(input));
        locator.start();
        assertEquals(Arrays.asList("initialize", "RADIO_IBEACON RADIO_PRIORITY_HIGH"), radio.calls);
        Ears ears = radio::hear;
        Fix beacon = hear(ears, f -> true, "1.1", -70, "1.2", -75);
        assertEquals(3.0, beacon.x, 1e-9);
        assertEquals(3.0, beacon.y, 1e-9);

        CppVectorOfCoordinate3D route = new CppVectorOfCoordinate3D();
        route.add(new Coordinate3D(2000, 5000, 0));
        route.add(new Coordinate3D(12000, 5000, 0));
        locator.enableRouteSnapping(route);
        locator.setRouteSnappingThreshold(3000);
        assertEquals(3.0, hear(ears, f -> f.y != 3, "1.1", -70, "1.2", -75).x, 1e-9);
        locator.setRouteSnappingThreshold(1000); // the route is 2 m away
        hear(ears, f -> f.y == 3, "1.1", -70, "1.2", -75);

        // beacon 1.3 at (22 m, 22 m); the nearest waypoint link ends at waypoint (20 m, 20 m)
        locator.disableRouteSnapping();
        locator.enablePredefinedRouteSnapping();
        locator.setPredefinedRouteSnappingThreshold(3000);
        Fix waypoint = hear(ears, f -> f.x > 4, "1.3", -60, "1.2", -75);
        assertEquals(20.0, waypoint.x, 1e-9);
        assertEquals(20.0, waypoint.y, 1e-9);

        locator.stop();
        assertFalse(locator.isRunning());
        assertEquals("RADIO_IBEACON RADIO_PRIORITY_OFF", radio.calls.get(radio.calls.size() - 1));
    }

    @Test
    public void orientationListenerGetsAzimuthOfRotationVector() throws Exception {
        engine();
        final List<Float> azimuths = new ArrayList<>();
        IOrientationListener orientation = new IOrientationListener() {
            @Override
            public void onOrientationChange(float azimuth) {
                azimuths.add(azimuth);
            }
        };
        InformationHub hub = new InformationHub(input);
        hub.registerOrientationListener(orientation);
        assertEquals(Arrays.asList(SensorType.SENSOR_ROTATION_QUATERNION), sensors.enabled);

        // turned 60 degrees anticlockwise about the vertical: quaternion (0, 0, sin 30, cos 30)
        SensorData data = new SensorData();
        data.setType(SensorType.SENSOR_ROTATION_QUATERNION);
        data.setAccuracy(SensorAccuracy.HIGH);
        CppVectorOfFloats values = new CppVectorOfFloats();
        for (double v : new double[] {0, 0, Math.sin(Math.PI / 6), Math.cos(Math.PI / 6)}) {
            values.add((float) v);
        }
        data.setValues(values);
        sensors.listener.gotData(data);
        assertEquals(1, azimuths.size());
        assertEquals(-Math.PI / 3, azimuths.get(0), 1e-5);
        hub.deregisterOrientationListener(orientation);
        hub.delete();
    }

    @Test
    public void smootherAnimatesToTargetAndJumpsFarOnes() throws Exception {
        final List<double[]> updates = Collections.synchronizedList(new ArrayList<>());
        final Semaphore stops = new Semaphore(0);
        IFrontendPositionReceiver receiver = new IFrontendPositionReceiver() {
            @Override
            public void onStart() {
                updates.add(null);
            }

            @Override
            public void onUpdate(Coordinate2D position, int floor, int accuracy) {
                updates.add(new double[] {position.getX(), position.getY(), floor, accuracy});
            }

            @Override
            public void onStop() {
                stops.release();
            }
        };
        FrontendPositionSmoother smoother = new FrontendPositionSmoother(receiver);
        smoother.setJumpThreshold(10); // metres
        smoother.animTo(new Coordinate2D(1000, 1000), 0, 1500); // the first target is jumped to
        assertTrue(stops.tryAcquire(2, TimeUnit.SECONDS));
        smoother.animTo(new Coordinate2D(4000, 5000), 0, 2000); // 5 m away: animated
        assertTrue(stops.tryAcquire(3, TimeUnit.SECONDS));
        assertEquals(Arrays.toString(new double[] {1000, 1000, 0, 1500}), Arrays.toString(updates.get(1)));
        assertEquals(null, updates.get(2));
        double before = 0;
        for (double[] u : updates.subList(3, updates.size())) {
            double done = (u[0] - 1000) / 3000;
            assertEquals(done, (u[1] - 1000) / 4000, 1e-9);
            assertTrue(done >= before);
            before = done;
        }
        assertTrue(updates.size() > 10);
        assertEquals(Arrays.toString(new double[] {4000, 5000, 0, 2000}),
                Arrays.toString(updates.get(updates.size() - 1)));

        updates.clear();
        smoother.animTo(new Coordinate2D(24000, 5000), 0, 2000); // 20 m away: jumped to
        assertTrue(stops.tryAcquire(2, TimeUnit.SECONDS));
        assertEquals(2, updates.size());
        assertEquals(Arrays.toString(new double[] {24000, 5000, 0, 2000}), Arrays.toString(updates.get(1)));
        smoother.delete();
    }
}
