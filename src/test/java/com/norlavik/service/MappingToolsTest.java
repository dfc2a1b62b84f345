package com.norlavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.common.util.concurrent.FutureCallback;
import com.norlavik.core.CacheDirectories;
import com.norlavik.library.ErrorCode;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.bridges.BeaconMeasurementBridge;
import com.norlavik.library.bridges.FingerprintMeasurementBridge;
import com.norlavik.library.bridges.IndoorsAuthenticationBridge;
import com.norlavik.library.bridges.IndoorsDebugBridge;
import com.norlavik.library.bridges.IndoorsRecorderBridge;
import com.norlavik.library.bridges.IndoorsSlamBridge;
import com.norlavik.library.bridges.IndoorsUploadBridge;
import com.norlavik.library.model.Beacon;
import com.norlavik.library.model.FingerprintPoint;
import com.norlavik.locator.BeaconAdverts;
import com.norlavik.locator.RadioType;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.BackendServer;

/**
 * The mapping tools of the client's bridges, served by a real Worker (bound as WorkerTest binds it) on the
 * stand-in engine's recorders, with beacon 1.1 of the test building advertised through Robolectric's Bluetooth
 * shadow, and the stand-in server taking the uploads and running the SLAM jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class MappingToolsTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();
	private Application app;
	private BackendServer server;
	private BluetoothAdapter adapter;
	private ServiceController<Worker> worker;
	private IndoorsFactory.Builder builder;
	private Indoors indoors;

	@Before
	public void bindWorker() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestBackend.start(app);
		adapter = BeaconAdverts.enable(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
		Intent intent = new Intent(app, Worker.class).putExtra(Indoors.RUN_LOCALISATION, false);
		worker = Robolectric.buildService(Worker.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Worker.class),
				worker.get().onBind(intent));
		builder = new IndoorsFactory.Builder();
		builder.setContext(app);
		builder.setApiKey("test-key");
		builder.setRunLocalization(false);
		builder.build();
		await(() -> builder.getServiceCallback().isConnected());
		indoors = IndoorsFactory.getInstance();
		indoors.resumeSensors(); // the radio sources scan
	}

	@After
	public void unbind() throws InterruptedException {
		indoors.pauseSensors();
		AtomicBoolean paused = new AtomicBoolean(); // the service answers in the order it was asked
		indoors.getDebugInfo(info -> paused.set(true));
		await(paused::get);
		IndoorsFactory.releaseInstance(builder.getServiceCallback());
		shadowOf(Looper.getMainLooper()).idle();
		worker.destroy();
		BeaconAdverts.awaitScansEnded();
	}

	/** Runs the main looper, where the bridges get their replies, advertising beacon 1.1, until the condition holds. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; events " + events);
			}
			BeaconAdverts.advertise(adapter, "1.1", -62);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void awaitEvent(String event) throws InterruptedException {
		await(() -> events.contains(event));
	}

	/** A bridge listener that records each call as "method error-or-arguments" and keeps its arguments. */
	@SuppressWarnings("unchecked")
	private <T> T listener(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
			}
			StringBuilder event = new StringBuilder(method.getName());
			for (Object arg : args) {
				event.append(' ').append(arg instanceof Bundle ? ((Bundle) arg).getString("error", "") : arg);
			}
			calls.put(method.getName(), args);
			events.add(event.toString().trim());
			return null;
		});
	}

	/** The bodies the stand-in server holds under path, one a line. */
	private String uploads(String path) {
		StringBuilder all = new StringBuilder();
		File[] files = new File(server.getWorkDir(), "uploads" + path).listFiles();
		try {
			for (int i = 0; files != null && i < files.length; i++) {
				all.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8)).append('\n');
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return all.toString();
	}

	@Test
	public void fingerprintIsMeasuredListedAndUploadedWhenTheUploadMonitorTriggers() throws Exception {
		FingerprintMeasurementBridge fingerprints = new FingerprintMeasurementBridge();
		fingerprints.initialize(indoors);
		IndoorsUploadBridge uploads = new IndoorsUploadBridge();
		uploads.initialize(indoors, listener(IndoorsUploadBridge.StatusListener.class), listener(FutureCallback.class));
		FingerprintMeasurementBridge.StatusListener listener = listener(FingerprintMeasurementBridge.StatusListener.class);
		fingerprints.start(listener, 1000, Arrays.asList(RadioType.RADIO_WIFI));
		awaitEvent("onSuccessInitFingerprintRecorder");
		fingerprints.measure(new Coordinate(1000, 2000, 0)); // beacons heard, but no Wi-Fi
		awaitEvent("onErrorMeasuringFingerprint " + FingerprintMeasurementBridge.FINGER_PRINTS_NO_RADIO_DATA);

		fingerprints.start(listener, 1000, Arrays.asList(RadioType.RADIO_IBEACON));
		fingerprints.measure(new Coordinate(3000, 4000, 1));
		awaitEvent("onSuccessMeasuringFingerprint");
		fingerprints.getExistingFingerprints();
		await(() -> calls.containsKey("onSuccessGetExistingFingerprints"));
		List<?> points = (List<?>) calls.get("onSuccessGetExistingFingerprints")[0];
		FingerprintPoint point = (FingerprintPoint) points.get(points.size() - 1);
		assertEquals(Arrays.asList(3000.0, 4000.0, 1.0), Arrays.asList(point.x, point.y, point.z));

		uploads.getPendingUploads();
		awaitEvent("onSuccess 1");
		uploads.triggerUpload();
		awaitEvent("onSuccessTriggeringUpload 1");
		await(() -> calls.containsKey("onFinishedUpload"));
		assertEquals(Arrays.asList(calls.get("onStartedUpload")[0], true, 0), Arrays.asList(calls.get("onFinishedUpload")));
		String held = uploads("/indoors/rest/measurements/fingerprints");
		assertTrue(held, held.contains("\"x\":3000.0,\"y\":4000.0,\"z\":1,"));
	}

	@Test
	public void beaconsHeardArePlacedAndUploaded() throws Exception {
		BeaconMeasurementBridge beacons = new BeaconMeasurementBridge();
		beacons.initialize(indoors);
		beacons.startMeasurementSession(listener(BeaconMeasurementBridge.StatusListener.class));
		awaitEvent("onSuccessInitBeaconController");
		await(() -> calls.containsKey("onUpdateBeaconList"));
		Beacon heard = (Beacon) ((List<?>) calls.get("onUpdateBeaconList")[0]).get(0);
		assertEquals(Arrays.asList(BeaconAdverts.BEACONS.toString().toUpperCase(), 1, 1, -62),
				Arrays.asList(heard.getUuid(), heard.getMajor(), heard.getMinor(), heard.getRssi()));

		beacons.measureBeacon(new Coordinate(7000, 8000, 0), heard);
		awaitEvent("onSuccessMeasuringBeacon");
		beacons.stopMeasurementSession();
		beacons.uploadMeasurementsession();
		awaitEvent("onSuccessUploadBeacons");
		beacons.cleanup();
		String held = uploads("/indoors/rest/measurements/beacons");
		assertTrue(held, held.contains("\"major\":1,\"minor\":1,") && held.contains("\"x\":7000.0,\"y\":8000.0,\"z\":0}"));
	}

	/** Records with the given radio types (ground truth at (1500, 2500) on floor 0), stops and persists. */
	private Bundle recordAndPersist(IndoorsRecorderBridge recorder, RadioType radio, IndoorsRecorderBridge.PersistMode mode)
			throws InterruptedException {
		events.clear();
		recorder.startRecorder(listener(IndoorsRecorderBridge.StatusListener.class), Arrays.asList(radio));
		recorder.setBasicMetadata("test-key", 42);
		recorder.addComment("along the corridor");
		long heard = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > heard);
		recorder.addGroundTruth(new Coordinate(1500, 2500, 0));
		recorder.stopRecorder();
		await(() -> calls.containsKey("onRecorderStopped"));
		recorder.persist(mode);
		awaitEvent("onSuccessRecording");
		return (Bundle) calls.remove("onRecorderStopped")[0];
	}

	@Test
	public void recordingWithMetadataAndGroundTruthIsUploadedAndAnotherDiscarded() throws Exception {
		IndoorsRecorderBridge recorder = new IndoorsRecorderBridge();
		recorder.initialize(indoors);
		Bundle seen = recordAndPersist(recorder, RadioType.RADIO_IBEACON, IndoorsRecorderBridge.PersistMode.UPLOAD);
		assertEquals(Boolean.TRUE, seen.getSerializable(IndoorsRecorderBridge.RECORDER_IS_RADIO_DATA_AVAILABLE));
		assertEquals(Boolean.TRUE, seen.getSerializable(IndoorsRecorderBridge.RECORDER_IS_GROUND_TRUTH_AVAILABLE));
		String path = "/recording/buildings/42/recordings";
		await(() -> !uploads(path).isEmpty());
		String held = uploads(path);
		assertTrue(held, held.startsWith("M;api_key;test-key\nM;building_id;42\n") && held.contains("M;comment;along the corridor\n"));
		assertTrue(held, held.contains(";1500;2500;0\n") && held.contains(".1.1;-62;5\n"));

		seen = recordAndPersist(recorder, RadioType.RADIO_WIFI, IndoorsRecorderBridge.PersistMode.DISCARD);
		assertEquals(Boolean.FALSE, seen.getSerializable(IndoorsRecorderBridge.RECORDER_IS_RADIO_DATA_AVAILABLE));
		assertEquals(held, uploads(path));
		assertEquals(0, new File(CacheDirectories.getStorageDirectory(app), "mmt/recordings").list().length);
	}

	@Test
	public void debugValuesOfTheEngineReachADebugListener() throws Exception {
		IndoorsDebugBridge debug = new IndoorsDebugBridge();
		debug.initialize(indoors);
		IndoorsDebugBridge.DebugInfoListener listener = listener(IndoorsDebugBridge.DebugInfoListener.class);
		// The bridge waits for the service's answer, which comes through this thread's looper.
		FutureTask<Void> register = new FutureTask<Void>(() -> debug.registerDebugInfoListener(listener), null);
		new Thread(register).start();
		await(register::isDone);
		register.get();
		BeaconMeasurementBridge beacons = new BeaconMeasurementBridge();
		beacons.initialize(indoors);
		beacons.startMeasurementSession(listener(BeaconMeasurementBridge.StatusListener.class));
		awaitEvent("valueAdded beacons 1"); // the scan's count of beacons heard
		beacons.stopMeasurementSession();
		beacons.cleanup();
		FutureTask<Void> unregister = new FutureTask<Void>(() -> debug.unregisterDebugInfoListener(listener), null);
		new Thread(unregister).start();
		await(unregister::isDone);
		unregister.get();
	}

	@Test
	public void licenceCheckIsRefusedAndLoginsAreCheckedAgainstTheServer() throws Exception {
		IndoorsAuthenticationBridge auth = new IndoorsAuthenticationBridge();
		auth.initialize(indoors, listener(IndoorsAuthenticationBridge.StatusListener.class));
		auth.checkApiKey("test-key");
		awaitEvent("onErrorCheckingApiKey " + new IndoorsException(ErrorCode.AUTH_LICENSE_EXCEEDED).getMessage());
		// Long enough that a wrapped Base64 line would break the Authorization header.
		auth.checkCredentials("Tide-Lock-2024-secure", "harbourmaster.nightshift@harbour-hall.example");
		awaitEvent("onSuccessCheckingCredentials");
		auth.checkCredentials("guess", "tester");
		await(() -> events.get(events.size() - 1).startsWith("onErrorCheckingCredentials "));
	}

	@Test
	public void slamJobOfARecordedBuildingAndACloneRunToTheirEnd() throws Exception {
		IndoorsRecorderBridge recorder = new IndoorsRecorderBridge();
		recorder.initialize(indoors);
		recordAndPersist(recorder, RadioType.RADIO_IBEACON, IndoorsRecorderBridge.PersistMode.UPLOAD);
		await(() -> !uploads("/recording/buildings/42/recordings").isEmpty());
		IndoorsSlamBridge slam = new IndoorsSlamBridge();
		slam.initialize(indoors, listener(IndoorsSlamBridge.StatusListener.class));
		slam.startJob(42);
		awaitEvent("onSuccessStartingJob");
		slam.cloneBuilding(42);
		awaitEvent("onSuccessCloningBuilding");
	}
}
