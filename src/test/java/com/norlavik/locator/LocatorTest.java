package com.norlavik.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.NativeLoader;
import com.norlavik.service.TestBackend;
import com.norlavik.service.handlers.LocatorService;
import com.norlavik.service.rest.RestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.BackendServer;

/**
 * The native positioning engine (stand-in library) as LocatorService builds it on the app's providers, with a
 * locator made by LocalizationTask's calls, on test building 42 (its map database made by the stand-in server
 * from building.sql and added as a map directory). Beacon adverts and rotation vectors come through Robolectric's
 * Bluetooth and sensor shadows. Radio map: iBeacons ...1.1 at (3 m, 3 m) and ...1.2 at (22 m, 3 m) on the ground
 * floor, ...2.1 at (3 m, 3 m) and ...2.2 at (22 m, 3 m) on the first floor, all -59 dBm at one metre.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BlockingQueue<Fix> fixes = new LinkedBlockingQueue<>();
    private ILocationListener listener;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private LocatorService service;
    private BluetoothAdapter adapter;
    private Sensor rotation;
    private Locator locator;
    private boolean collecting;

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

    @Before
    public void setUp() throws Exception {
        NativeLoader.load();
        Context context = RuntimeEnvironment.getApplication();
        TestBackend.start(context); // settings.properties, read once by DebugSettings, point at the stand-in server
        adapter = BeaconAdverts.enable(context);
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
        service = new LocatorService();
        service.startLocator(context, tmp.newFolder("root"), new RestClient(executor, context),
                new BluetoothBeaconSource(context), new WifiSource(executor, context));
        File work = tmp.newFolder("server");
        BackendServer.start(0, new File("stubs/server/data"), work).stop();
        service.getCacheManager().addMapDirectory(new File(work, "buildings").getPath());

        // as LocalizationTask.startLocatingNow, cycling every 200 ms over the sightings of the last 600 ms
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
        InputManager input = service.getInputManager();
        input.setEmulatedScanRate(200);
        locator = new Locator(input, service.getCacheManager());
        locator.addListener(listener);
        locator.setDutyCycle(100);
        locator.forceBuilding(42);
    }

    @After
    public void tearDown() {
        locator.delete();
        if (collecting) service.getSensorManager().stop();
        service.release();
        executor.shutdownNow();
    }

    private void start(CppVectorOfILocatorStrategyPtrs strategies) {
        locator.setStrategies(strategies);
        locator.start();
        service.getSensorManager().start(); // LocalizationTask.startCollecting
        collecting = true;
    }

    /** Advertises the two iBeacons (major.minor) every 100 ms until an update matches; returns it. */
    private Fix hear(Predicate<Fix> wanted, String near, int nearRssi, String far, int farRssi) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            BeaconAdverts.advertise(adapter, near, nearRssi);
            BeaconAdverts.advertise(adapter, far, farRssi);
            shadowOf(Looper.getMainLooper()).idle();
            Fix fix = fixes.poll(100, TimeUnit.MILLISECONDS);
            if (fix != null && wanted.test(fix)) return fix;
        }
        fail("no such update");
        return null;
    }

    @Test
    public void positionFloorAndZonesFollowFromTheBeaconsHeard() throws Exception {
        final BlockingQueue<String> debug = new LinkedBlockingQueue<>();
        IDebugStreamListener debugListener = new IDebugStreamListener() {
            @Override
            public void valueAdded(String name, String value) {
                debug.add(name + "=" + value);
            }
        };
        DebugStream.getInstance().addListener(debugListener);
        start(StrategyFactory.getBufferCombinerStrategies(service.getInputManager()));
        assertTrue(locator.isRunning());
        Thread.sleep(500);
        assertTrue("nothing heard, no update", fixes.isEmpty());

        // weights 10^((rssi + 59) / 20): 0.891 at -60 dBm, 0.089 at -80, 0.050 at -85
        Fix ground = hear(f -> f.floor == 0 && f.x > 3, "1.1", -60, "1.2", -80); // both heard
        assertEquals((0.891 * 3 + 0.089 * 22) / 0.980, ground.x, 0.01);
        assertEquals(3.0, ground.y, 1e-9);
        assertEquals(Arrays.asList("Entrance", "Lobby"), ground.zones);

        Fix first = hear(f -> f.floor == 1 && f.x < 22, "2.2", -60, "2.1", -85);
        assertEquals((0.891 * 22 + 0.050 * 3) / 0.941, first.x, 0.01);
        assertEquals(Arrays.asList("Office"), first.zones);
        DebugStream.getInstance().removeListener(debugListener);
        String id = BeaconAdverts.BEACONS.toString().toUpperCase() + ".";
        assertTrue(debug.toString(), debug.contains("transmitters=" + id + "1.1 -60.0," + id + "1.2 -80.0"));
        locator.setParameter(LocatorParams.getKSnapToBeaconThreshold(), "-65");
        assertEquals(22.0, hear(f -> f.x > 21, "2.2", -60, "2.1", -85).x, 1e-9);

        locator.stop();
        assertFalse(locator.isRunning());
        String off = "currentPriority=RADIO_PRIORITY_OFF"; // the radios go back to OFF
        for (long end = System.currentTimeMillis() + 5000; !service.getSensorManager().describe().contains(off)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(service.getSensorManager().describe(), service.getSensorManager().describe().contains(off));
    }

    @Test
    public void snapsOntoRouteWithinThresholdAndOntoWaypointGraph() throws Exception {
        start(StrategyFactory.getProximityOnlyStrategies(service.getInputManager()));
        Fix beacon = hear(f -> true, "1.1", -70, "1.2", -75);
        assertEquals(3.0, beacon.x, 1e-9);
        assertEquals(3.0, beacon.y, 1e-9);

        CppVectorOfCoordinate3D route = new CppVectorOfCoordinate3D();
        route.add(new Coordinate3D(2000, 5000, 0));
        route.add(new Coordinate3D(12000, 5000, 0));
        locator.enableRouteSnapping(route);
        locator.setRouteSnappingThreshold(3000);
        assertEquals(3.0, hear(f -> f.y != 3, "1.1", -70, "1.2", -75).x, 1e-9);
        locator.setRouteSnappingThreshold(1000); // the route is 2 m away
        hear(f -> f.y == 3, "1.1", -70, "1.2", -75);

        // beacon 1.3 at (22 m, 22 m); the nearest waypoint link ends at waypoint (20 m, 20 m)
        locator.disableRouteSnapping();
        locator.enablePredefinedRouteSnapping();
        locator.setPredefinedRouteSnappingThreshold(3000);
        Fix waypoint = hear(f -> f.x > 4, "1.3", -60, "1.2", -75);
        assertEquals(20.0, waypoint.x, 1e-9);
        assertEquals(20.0, waypoint.y, 1e-9);
    }

    @Test
    public void orientationListenerGetsAzimuthOfRotationVector() throws Exception {
        final BlockingQueue<Float> azimuths = new LinkedBlockingQueue<>();
        IOrientationListener orientation = new IOrientationListener() {
            @Override
            public void onOrientationChange(float azimuth) {
                azimuths.add(azimuth);
            }
        };
        service.getInformationHub().registerOrientationListener(orientation);
        // turned 60 degrees anticlockwise about the vertical: quaternion (0, 0, sin 30, cos 30)
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[] {0f, 0f, 0.5f, (float) Math.cos(Math.PI / 6)}).setTimestamp(1).build());
        assertEquals(-Math.PI / 3, azimuths.poll(5, TimeUnit.SECONDS), 1e-5);
        service.getInformationHub().deregisterOrientationListener(orientation);
    }
}
