package com.norlavik.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.CacheDirectories;
import com.norlavik.library.DebugSettings;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.LocalizationParameters;
import com.norlavik.service.handler.AbortTask;
import com.norlavik.service.handler.AddListenerHandler;
import com.norlavik.service.handler.AddMapDirectoryHandler;
import com.norlavik.service.handler.AuthenticateHandler;
import com.norlavik.service.handler.BuildingLoadTask;
import com.norlavik.service.handler.BuildingSelectTask;
import com.norlavik.service.handler.ClearCacheHandler;
import com.norlavik.service.handler.ClearScanHandler;
import com.norlavik.service.handler.ClearTask;
import com.norlavik.service.handler.ConfigureRadiosTask;
import com.norlavik.service.handler.DetachListenerHandler;
import com.norlavik.service.handler.DisableClientHandler;
import com.norlavik.service.handler.EnableClientHandler;
import com.norlavik.service.handler.FinishTask;
import com.norlavik.service.handler.FlushTask;
import com.norlavik.service.handler.ForegroundNotificationTask;
import com.norlavik.service.handler.GroundTruthTask;
import com.norlavik.service.handler.LoadBuildingHandler;
import com.norlavik.service.handler.LocalizeHandler;
import com.norlavik.service.handler.LocationTask;
import com.norlavik.service.handler.LoginTask;
import com.norlavik.service.handler.MeasurementTask;
import com.norlavik.service.handler.MetadataTask;
import com.norlavik.service.handler.NoOpTask;
import com.norlavik.service.handler.PauseTask;
import com.norlavik.service.handler.PersistRecordingTask;
import com.norlavik.service.handler.ProcessSettingsHandler;
import com.norlavik.service.handler.RadioTask;
import com.norlavik.service.handler.RecordCoordinateTask;
import com.norlavik.service.handler.RegisterClientHandler;
import com.norlavik.service.handler.RemoveClientHandler;
import com.norlavik.service.handler.RemoveListenerHandler;
import com.norlavik.service.handler.ResetToFactoryDefaultHandler;
import com.norlavik.service.handler.ResumeTask;
import com.norlavik.service.handler.RouteHandler;
import com.norlavik.service.handler.RoutePathTask;
import com.norlavik.service.handler.SaveTask;
import com.norlavik.service.handler.SendDebugInfoHandler;
import com.norlavik.service.handler.SendDebugZonesHandler;
import com.norlavik.service.handler.SendTileBitmapHandler;
import com.norlavik.service.handler.SendZonesHandler;
import com.norlavik.service.handler.SetDisabledHandler;
import com.norlavik.service.handler.SetRouteSnapThresholdHandler;
import com.norlavik.service.handler.SetSnappingThresholdHandler;
import com.norlavik.service.handler.StartLocalizationHandler;
import com.norlavik.service.handler.StartRecordingTask;
import com.norlavik.service.handler.StartTask;
import com.norlavik.service.handler.StopRecordingTask;
import com.norlavik.service.handler.StopScanHandler;
import com.norlavik.service.handler.StopTask;
import com.norlavik.service.handler.SyncTask;
import com.norlavik.service.handler.UnregisterListenerHandler;
import com.norlavik.service.handlers.AuthManager;
import com.norlavik.service.handlers.BeaconMeasurementHandler;
import com.norlavik.service.handlers.BuildingCacheHandler;
import com.norlavik.service.handlers.DebugStreamHandler;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;
import com.norlavik.service.handlers.LocalizationTask;
import com.norlavik.service.handlers.LocationListenerManager;
import com.norlavik.service.handlers.LocatorService;
import com.norlavik.service.handlers.RecorderController;
import com.norlavik.service.handlers.SlamJobRunner;
import com.norlavik.service.handlers.UploadMonitorController;
import com.norlavik.service.rest.RestClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The bound service the client library talks to (in its own process, ":remote"). Each request is
 * a Message whose what is a MessageType ordinal; it becomes a task of service/handler, which runs
 * on one thread, in the order the requests came, with the objects this service owns.
 */
public class Worker extends Service {

	private static final Logger logger = LoggerFactory.getLogger(Worker.class);

	/**
	 * The storage directory; set in onCreate, before anything loads IdServiceAndroid.
	 */
	public static File baseDir;

	private final Map<Messenger, UserSession> clients = new ConcurrentHashMap<Messenger, UserSession>();
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dispatch(msg);
		}
	});
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private volatile boolean runLocalisation = true;

	private ListeningExecutorService router;
	private RestClient restClient;
	private LocatorService locatorService;
	private BuildingCacheHandler buildingCacheHandler;
	private LocationClientNotifier notifier;
	private LocalizationTask localizationTask;
	private LocationListenerManager listeners;
	private AuthManager authManager;
	private BeaconMeasurementHandler beaconMeasurementHandler;
	private FingerprintMeasurementHandler fingerprintMeasurementHandler;
	private RecorderController recorderController;
	private UploadMonitorController uploadMonitorController;
	private SlamJobRunner slamJobRunner;
	private DebugStreamHandler debugStreamHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		baseDir = CacheDirectories.getStorageDirectory(this);
		baseDir.mkdirs();
		router = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
		restClient = new RestClient(router, this);
		locatorService = new LocatorService();
		locatorService.startLocator(this, baseDir, restClient, new BluetoothBeaconSource(this), new WifiSource(router, this));
		buildingCacheHandler = new BuildingCacheHandler();
		buildingCacheHandler.openCache(locatorService, baseDir);
		localizationTask = new LocalizationTask();
		notifier = new LocationClientNotifier(clients, router, localizationTask);
		localizationTask.initialize(baseDir, notifier, locatorService, buildingCacheHandler);
		localizationTask.setEmulatedScanRate(DebugSettings.getEmulatedUpdateRate(this));
		listeners = new LocationListenerManager(localizationTask, notifier, clients);
		authManager = new AuthManager();
		authManager.setDependencies(restClient, this);
		beaconMeasurementHandler = new BeaconMeasurementHandler();
		beaconMeasurementHandler.startHandler();
		fingerprintMeasurementHandler = new FingerprintMeasurementHandler();
		fingerprintMeasurementHandler.setUpRecorder(locatorService.getRecorderFactory());
		recorderController = new RecorderController();
		recorderController.initialize(locatorService.getRecorderFactory());
		uploadMonitorController = new UploadMonitorController();
		uploadMonitorController.initialize(locatorService);
		slamJobRunner = new SlamJobRunner();
		slamJobRunner.initialize(router, this);
		debugStreamHandler = new DebugStreamHandler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		runLocalisation = intent.getBooleanExtra(Indoors.RUN_LOCALISATION, true);
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		tasks.execute(new Runnable() {
			@Override
			public void run() {
				for (UserSession session : clients.values()) {
					session.evaluationProvider.stop();
				}
				notifier.closeBuilding();
				localizationTask.release();
				beaconMeasurementHandler.release();
				fingerprintMeasurementHandler.release();
				recorderController.release();
				buildingCacheHandler.release();
				locatorService.release();
				router.shutdown();
			}
		});
		tasks.shutdown();
		super.onDestroy();
	}

	/**
	 * The task gets a copy of the message, because the looper recycles msg once this returns.
	 */
	private void dispatch(Message msg) {
		final MessageType type = MessageType.values()[msg.what];
		final Callable<?> task = createTask(type, Message.obtain(msg));
		if (task == null) {
			logger.warn("no task for {}", type);
			return;
		}
		tasks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.call();
				} catch (Exception e) {
					logger.error("task for " + type + " failed", e);
				}
			}
		});
	}

	private Callable<?> createTask(MessageType type, Message m) {
		switch (type) {
		case SERVICE_REGISTER_CLIENT: return new RegisterClientHandler(m, this, locatorService, notifier);
		case SERVICE_UNREGISTER_CLIENT: return new RemoveClientHandler(m, this);
		case SERVICE_REGISTER_LOCATION_LISTENER: return new DetachListenerHandler(m, this, listeners);
		case SERVICE_UNREGISTER_LOCATION_LISTENER: return new UnregisterListenerHandler(m, this, listeners);
		case SERVICE_EVALUATION_ON: return new AddListenerHandler(m, this, listeners);
		case SERVICE_EVALUATION_OFF: return new RemoveListenerHandler(m, this, listeners);
		case SERVICE_ADD_MAP_DIRECTORY: return new AddMapDirectoryHandler(m, this, locatorService);
		case SERVICE_SET_LOCATED_MAP: return new LocalizeHandler(m, this, buildingCacheHandler, notifier);
		case SERVICE_LOCATE_CLOUD_BUILDING: return new StartLocalizationHandler(m, this, buildingCacheHandler, notifier);
		case SERVICE_GET_BUILDING: return new LoadBuildingHandler(m, this, buildingCacheHandler);
		case SERVICE_GET_ONLINE_BUILDINGS: return new EnableClientHandler(m, this, buildingCacheHandler);
		case SERVICE_GET_IMPORTED_BUILDINGS: return new DisableClientHandler(m, this, buildingCacheHandler);
		case CANCEL_BUILDING_DOWNLOAD: return new StartTask(m, this, buildingCacheHandler);
		case SERVICE_SET_DISABLE_BACKGROUND_DOWNLOADS: return new SetDisabledHandler(m, this, buildingCacheHandler);
		case SERVICE_ROUTING_A_TO_B: return new RouteHandler(m, this, notifier, router);
		case SERVICE_GET_ZONES: return new SendZonesHandler(m, this, notifier);
		case SERVICE_GET_DEBUG_ZONES: return new SendDebugZonesHandler(m, this, notifier);
		case SERVICE_GET_DEBUGINFO: return new SendDebugInfoHandler(m, this, locatorService);
		case SERVICE_GET_TILEBITMAP: return new SendTileBitmapHandler(m, this, buildingCacheHandler);
		case SERVICE_CANCEL_TILEBITMAP: return new NoOpTask(m, this);
		case SERVICE_SEND_RANDOM_VALUE: return new NoOpTask(m, this);
		case SERVICE_PAUSE: return new StopScanHandler(m, this, localizationTask);
		case SERVICE_RESUME: return new ClearScanHandler(m, this, localizationTask);
		case SERVICE_CONTROL_DEBUG_STREAM: return new ProcessSettingsHandler(m, this, debugStreamHandler);
		case WORKER_PERMANENT: return new ForegroundNotificationTask(m, this);
		case ENABLE_SNAP: return new RoutePathTask(m, this, localizationTask);
		case SNAP_THRESHOLD: return new SetRouteSnapThresholdHandler(m, this, localizationTask);
		case DISABLE_SNAP: return new Callable<Void>() {
			@Override
			public Void call() {
				localizationTask.disableRouteSnapping();
				return null;
			}
		};
		case ENABLE_SNAP_PREDEFINED: return new SyncTask(m, this, localizationTask);
		case DISABLE_SNAP_PREDEFINED: return new AbortTask(m, this, localizationTask);
		case SET_SNAPPING_THRESHOLD_PREDEFINED: return new SetSnappingThresholdHandler(m, this, localizationTask);
		case AUTHENTICATION_LOGIN: return new LoginTask(m, this, authManager);
		case AUTHENTICATION_CHECK_API_KEY: return new AuthenticateHandler(m, this, authManager);
		case MEASUREMENT_BEACON_START_MEASUREMENT_SESSION: return new LocationTask(m, this, beaconMeasurementHandler, locatorService);
		case MEASUREMENT_BEACON_MEASURE: return new MeasurementTask(m, this, beaconMeasurementHandler);
		case MEASUREMENT_BEACON_STOP_MEASUREMENT_SESSION: return new PauseTask(m, this, beaconMeasurementHandler);
		case MEASUREMENT_BEACON_UPLOAD: return new ResumeTask(m, this, beaconMeasurementHandler);
		case MEASUREMENT_BEACON_CLEANUP: return new FinishTask(m, this, beaconMeasurementHandler);
		case MEASUREMENT_FINGERPRINT_CONFIGURE: return new ConfigureRadiosTask(m, this, fingerprintMeasurementHandler, buildingCacheHandler);
		case MEASUREMENT_FINGERPRINT_MEASURE: return new RecordCoordinateTask(m, this, fingerprintMeasurementHandler);
		case CANCEL_MEASUREMENT: return new StopTask(m, this, fingerprintMeasurementHandler);
		case MEASUREMENT_FINGERPRINT_DURATION: return new StartRecordingTask(m, this, fingerprintMeasurementHandler);
		case MEASUREMENT_FINGERPRINT_LIST: return new StopRecordingTask(m, this, fingerprintMeasurementHandler);
		case RECORDER_START: return new RadioTask(m, this, recorderController);
		case RECORDER_SEND_METADATA: return new MetadataTask(m, this, recorderController);
		case RECORDER_SEND_GROUND_TRUTH: return new GroundTruthTask(m, this, locatorService);
		case RECORDER_STOP: return new ClearCacheHandler(m, this, recorderController);
		case RECORDER_PERSIST: return new PersistRecordingTask(m, this, recorderController);
		case MEASUREMENT_UPLOAD_MONITOR: return new SaveTask(m, this, uploadMonitorController);
		case MEASUREMENT_UPLOAD_TRIGGER: return new FlushTask(m, this, uploadMonitorController);
		case MEASUREMENT_GET_PENDING_UPLOADS: return new ClearTask(m, this, uploadMonitorController);
		case SLAM_START_JOB: return new BuildingLoadTask(m, this, slamJobRunner);
		case SLAM_CLONE_BUILDING: return new BuildingSelectTask(m, this, slamJobRunner);
		case RESET_TO_FACTORY_DEFAULT: return new ResetToFactoryDefaultHandler(m, this, localizationTask, recorderController);
		default: return null;
		}
	}

	public boolean isRunLocalisation() {
		return runLocalisation;
	}

	/**
	 * The session of the client's main Messenger, which every request carries as "mainListener"
	 * whatever its replyTo; else the session of replyTo; null for an unknown client.
	 */
	public UserSession getClientFromMessage(Message message) {
		Messenger main = message.getData().getParcelable("mainListener");
		UserSession session = getClient(main);
		return session != null ? session : getClient(message.replyTo);
	}

	public UserSession getClient(Messenger messenger) {
		return messenger == null ? null : clients.get(messenger);
	}

	public boolean isClientRegistered(Messenger messenger) {
		return getClient(messenger) != null;
	}

	public void registerClient(UserSession session) {
		clients.put(session.serviceMessenger, session);
	}

	public void unregisterClient(UserSession session) {
		clients.remove(session.serviceMessenger);
	}

	public void sendToClient(Messenger messenger, int what, Bundle data) {
		Message m = Message.obtain(null, what);
		m.setData(data);
		try {
			messenger.send(m);
		} catch (RemoteException e) {
			logger.error("could not send " + MessageType.values()[what] + " to " + messenger, e);
		}
	}

	public void sendError(Messenger messenger, IndoorsException e) {
		Bundle data = new Bundle();
		data.putSerializable("error", e);
		sendToClient(messenger, MessageType.CLIENT_ERROR.ordinal(), data);
	}

	/**
	 * Null parameters change nothing. The batch push interval keeps LocalizationTask's "keep"
	 * value -1 when unset, and an unset position update interval (0) keeps the simulation's.
	 */
	public void applyParameters(UserSession session, LocalizationParameters parameters) {
		if (parameters == null) {
			return;
		}
		localizationTask.setSnapToBeaconThreshold(parameters.getSnapToBeaconThreshold());
		localizationTask.setUploadInterval(parameters.getBatchPushInterval());
		if (parameters.getPositionUpdateInterval() != 0) {
			session.evaluationProvider.setIntervalMs(parameters.getPositionUpdateInterval());
		}
	}

	/**
	 * Maps kept in the session's own directory count as imported, like a map directory the client
	 * adds.
	 */
	public void loadAssetMaps(UserSession session) {
		if (session.cacheDir.isDirectory() && session.downloadedFiles.add(session.cacheDir)) {
			locatorService.getCacheManager().addMapDirectory(session.cacheDir.getPath());
		}
	}
}
