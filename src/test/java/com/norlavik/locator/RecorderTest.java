package com.norlavik.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.NativeLoader;
import com.norlavik.service.TestBackend;
import com.norlavik.service.handlers.LocatorService;
import com.norlavik.service.rest.RestClient;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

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
 * The recorders of the stand-in engine's RecorderFactory, called as the service's handlers call them, on the
 * app's providers as LocatorService builds them; beacon adverts through Robolectric's Bluetooth shadow; uploads
 * to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BackendServer server;
    private LocatorService service;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        NativeLoader.load();
        Context context = RuntimeEnvironment.getApplication();
        server = TestBackend.start(context);
        adapter = BeaconAdverts.enable(context);
        service = new LocatorService();
        service.startLocator(context, tmp.newFolder("root"), new RestClient(executor, context),
                new BluetoothBeaconSource(context), new WifiSource(executor, context));
        service.getSensorManager().start(); // LocalizationTask.startCollecting
    }

    @After
    public void tearDown() {
        service.getSensorManager().stop();
        service.release();
        executor.shutdownNow();
    }

    /** Advertises beacon 1.1 and runs the main looper (where uploads report back) until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out; events " + events);
            BeaconAdverts.advertise(adapter, "1.1", -62);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MapLocation at(int x, int y, int z) {
        MapLocation location = new MapLocation();
        location.setX(x);
        location.setY(y);
        location.setZ(z);
        return location;
    }

    /** The bodies the stand-in server holds under path. */
    private String uploads(String path) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = new File(server.getWorkDir(), "uploads" + path).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            all.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void fingerprintIsMeasuredFromTheEnabledRadiosListedAndUploadedWhenTheMonitorTriggers() throws Exception {
        FingerprintPointRecorder recorder = service.getRecorderFactory().getFingerprintPointRecorder();
        IFingerprintPointRecorderListener listener = new IFingerprintPointRecorderListener() {
            @Override
            public void finishedMeasurement(MapLocation location, long duration) {
                events.add("measured " + (int) location.getX() + " " + duration);
            }

            @Override
            public void onFailure(MapLocation location, String error) {
                events.add("failed " + (int) location.getX() + " " + error.equals(getKErrorNoRadioData()));
            }
        };
        recorder.setListener(listener);
        recorder.setMeasureDuration(1500);
        recorder.setBuildingID(42);
        recorder.setRadioTypeEnabled(RadioType.RADIO_IBEACON, false);
        assertTrue(recorder.measure(at(1000, 2000, 0)));
        assertFalse(recorder.measure(at(1000, 2000, 0)));
        await(() -> !events.isEmpty());
        assertEquals("failed 1000 true", events.get(0)); // beacons heard, but only Wi-Fi enabled

        UploadMonitor monitor = new UploadMonitor(service.getNetworkManager());
        IUploadMonitorListener uploads = new IUploadMonitorListener() {
            @Override
            public void startedUpload(long id) {
                events.add("started " + id);
            }

            @Override
            public void finishedUpload(long id, boolean success) {
                events.add("finished " + id + " " + success + " " + monitor.getPendingUploads());
            }
        };
        monitor.setListener(uploads);
        recorder.setRadioTypeEnabled(RadioType.RADIO_IBEACON, true);
        assertTrue(recorder.measure(at(3000, 4000, 1)));
        await(() -> events.size() == 2);
        assertEquals("measured 3000 1500", events.get(1));
        CppVectorOfMapLocations points = recorder.getAllFingerprintPointLocations();
        assertEquals(1, points.size());
        assertEquals(4000, points.get(0).getY(), 1e-9);
        assertEquals(1, points.get(0).getZ(), 1e-9);

        assertEquals(1, monitor.getPendingUploads());
        assertEquals(1, monitor.triggerUpload());
        await(() -> events.size() == 4);
        assertEquals("started 1", events.get(2));
        assertEquals("finished 1 true 0", events.get(3));
        String held = uploads("/indoors/rest/measurements/fingerprints");
        assertTrue(held, held.contains("\"x\":3000.0,\"y\":4000.0,\"z\":1") && held.contains(BeaconAdverts.BEACONS.toString().toUpperCase() + ".1.1"));
        monitor.delete();
        recorder.delete();
    }

    @Test
    public void beaconsHeardArePlacedAndUploaded() throws Exception {
        BeaconMeasureController controller = service.getRecorderFactory().getBeaconMeasureController();
        List<Beacon> heard = new CopyOnWriteArrayList<>();
        IBeaconMeasureControllerListener listener = new IBeaconMeasureControllerListener() {
            @Override
            public void updateBeaconList(CppVectorOfBeacons beacons) {
                for (int i = 0; i < beacons.size(); i++) {
                    Beacon b = beacons.get(i);
                    heard.add(new Beacon(b.getMajor_value(), b.getMinor_value(), b.getUuid(), b.getName(), b.getRssi()));
                }
            }

            @Override
            public void finishedUploads(boolean success) {
                events.add("uploaded " + success);
            }
        };
        controller.registerListener(listener);
        assertEquals(ErrorStatus.OK, controller.startScanning());
        await(() -> !heard.isEmpty());
        Beacon beacon = heard.get(0);
        assertEquals(BeaconAdverts.BEACONS.toString().toUpperCase(), beacon.getUuid());
        assertEquals(1, beacon.getMinor_value());
        assertEquals(-62, beacon.getRssi());

        assertEquals(ErrorStatus.OK, controller.addBeaconAt(at(7000, 8000, 0), beacon));
        controller.stopScanning();
        controller.upload();
        await(() -> !events.isEmpty());
        assertEquals("uploaded true", events.get(0));
        String held = uploads("/indoors/rest/measurements/beacons");
        assertTrue(held, held.contains("\"major\":1,\"minor\":1,") && held.contains("\"x\":7000.0,\"y\":8000.0"));
        controller.delete();
    }

    @Test
    public void recordingWithMetadataAndGroundTruthIsUploadedAndAnotherDiscarded() throws Exception {
        OnDemandRecorder recorder = service.getRecorderFactory().getOnDemandRecorder();
        recorder.setListener(new IOnDemandRecorderListener());
        recorder.start();
        recorder.addMetadata("4242", "building_id");
        recorder.addMetadata("walk along the corridor", "comment");
        await(() -> recorder.getAvailableData().getRadio_data_available());
        service.getDataSource().publishLocation(new Coordinate(1500, 2500, 0), 1234); // as GroundTruthTask
        recorder.stop();
        OnDemandRecorder.AvailableData available = recorder.getAvailableData();
        assertTrue(available.getGround_thruth_available());
        assertFalse(available.getSteps_available());
        UploadMonitor monitor = new UploadMonitor(service.getNetworkManager());
        recorder.finish();
        assertEquals(1, monitor.getPendingUploads()); // being sent
        await(() -> monitor.getPendingUploads() == 0);
        String held = uploads("/recording/buildings/4242/recordings");
        assertTrue(held, held.startsWith("M;building_id;4242\nM;comment;walk along the corridor\n"));
        assertTrue(held, held.contains("\nT;1234;1500;2500;0\n") && held.contains(BeaconAdverts.BEACONS.toString().toUpperCase() + ".1.1;-62;5"));

        recorder.start();
        recorder.addMetadata("4243", "building_id");
        recorder.stop();
        recorder.cancel();
        File recordings = new File(tmp.getRoot(), "root/mmt/recordings");
        assertEquals(0, recordings.list().length);
        assertEquals(0, monitor.getPendingUploads());
        recorder.delete();
    }
}
