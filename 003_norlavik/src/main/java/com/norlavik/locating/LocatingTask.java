package com.norlavik.locating;

import android.content.Context;
import android.os.Messenger;

import com.norlavik.adapter.BuildingProvider;
import com.norlavik.adapter.CalibrationProvider;
import com.norlavik.adapter.HttpNetworkProvider;
import com.norlavik.locator.CppVectorOfStrings;
import com.norlavik.locator.ILocationListener;
import com.norlavik.locator.IOrientationListener;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocationUpdate;
import com.norlavik.locator.Locator;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.NetworkManager;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.locator.StrategyFactory;
import com.norlavik.radio.BluetoothSource;
import com.norlavik.radio.RadioSourceProvider;
import com.norlavik.radio.ScanManager;
import com.norlavik.radio.WifiSource;
import com.norlavik.sensor.SensorDataSource;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.BuildingDbReader;
import com.norlavik.service.ClientSession;
import com.norlavik.service.LocationBroadcaster;
import com.norlavik.service.rest.RestClient;
import com.norlavik.shared.Coordinate;
import com.norlavik.location.WifiStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocatingTask {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private File workDir;
	private Context context;
	private Map<Messenger, ClientSession> clients;
	private BuildingProvider mapStore;
	private RadioSourceProvider sensorHub;
	private SensorDataSource sensorDataSource;
	private WifiStore wifiStore;
	private CalibrationProvider remoteDataSource;
	private HttpNetworkProvider assetStore;
	private BluetoothSource dataStore;
	private WifiSource storage;
	private RestClient apiClient;
	private Locator locator;
	private LocationListener2 locationListener;
	private RecorderFactory recorderFactory;
	private NetworkManager networkManager;
	private InformationHub informationHub;
	private OrientationListener orientationListener;
	private InputManager inputManager;
	private LocationBroadcaster callback;

	public LocatingTask(Context context, File workDir, RestClient apiClient,
	                    Map<Messenger, ClientSession> clients,
	                    LocationBroadcaster callback, BluetoothSource dataStore,
	                    WifiSource storage) {
		this.context = context;
		this.workDir = workDir;
		this.apiClient = apiClient;
		this.clients = clients;
		this.callback = callback;
		this.dataStore = dataStore;
		this.storage = storage;
	}

	public synchronized void start() {
		if (callback.getBuilding() == null) {
			return;
		}
		if (isRunning()) {
			log.debug("locating task already running");
			return;
		}

		BuildingCache cache = callback.getBuilding();
		boolean proximityOnly = BuildingDbReader.readBuildingDatabase(cache.getDatabase());
		System.loadLibrary("IndoorsLocator");
		mapStore = new BuildingProvider(context);
		sensorHub = new RadioSourceProvider(context, ScanManager.INSTANCE, dataStore, storage);
		sensorDataSource = new SensorDataSource(context);
		wifiStore = new WifiStore(context);
		remoteDataSource = new CalibrationProvider(apiClient, clients);
		assetStore = new HttpNetworkProvider(context);
		locationListener = new LocationListener2();

		mapStore.addDbPath(cache.getDbFile().getAbsolutePath());
		networkManager = new NetworkManager();
		networkManager.init(assetStore);
		ClientSession clientSession = clients.values().iterator().next();
		networkManager.setDefaultApiKey(clientSession.getUserId());
		if (clientSession.getAppKey() != null && clientSession.getAppSecret() != null) {
			networkManager.setDefaultAuth(clientSession.getAppKey(), clientSession.getAppSecret());
		}
		networkManager.setDefaultBaseUrl(apiClient.getBaseUrl());
		locator = new Locator(mapStore, wifiStore, sensorHub, sensorDataSource,
				remoteDataSource);
		locator.addListener(locationListener);
		locator.setDutyCycle(100);
		locator.setNetworkManager(networkManager);
		locator.setParameter(LocatorParams.getKEnableKalman(), "false");

		File locationsDir = new File(workDir, "locations");
		if (!locationsDir.exists() && !locationsDir.mkdir()) {
			log.warn("could not create locationsDirectory at " + locationsDir.getAbsolutePath());
		} else {
			String absolutePath = locationsDir.getAbsolutePath();
			locator.setParameter(LocatorParams.getKLocationWriterPath(), absolutePath);
		}

		inputManager = locator.getInputManager();
		if (proximityOnly) {
			locator.setStrategies(StrategyFactory.getProximityOnlyStrategies(inputManager));
		} else {
			locator.setStrategies(StrategyFactory.getKNNOnlyStrategies(inputManager));
		}
		orientationListener = new OrientationListener();
		informationHub = new InformationHub(inputManager);
		informationHub.registerOrientationListener(orientationListener);
		locator.start();

		File mmtDir = new File(workDir, "mmt");
		mmtDir.mkdirs();
		recorderFactory = new RecorderFactory(inputManager, networkManager, mmtDir.getAbsolutePath());

		log.debug("locating task started");
	}

	public synchronized void stop() {
		if (!isRunning()) {
			return;
		}

		locator.stop();
		locator.delete();
		locator = null;

		mapStore.dispose();
		wifiStore.shutdown();
		sensorHub.release();
		sensorDataSource.stopListening();
		remoteDataSource.shutdown();

		recorderFactory.delete();
		recorderFactory = null;


		informationHub.delete();
		informationHub = null;
		networkManager.delete();
		networkManager = null;

		log.debug("locating task killed");
	}

	public boolean isRunning() {
		return locator != null && locator.isRunning();
	}

	public WifiStore getWifiStore() {
		return wifiStore;
	}

	public RadioSourceProvider getSensorHub() {
		return sensorHub;
	}

	public RecorderFactory getRecorderFactory() {
		return recorderFactory;
	}

	private class LocationListener2 extends ILocationListener {

		@Override
		public void update(LocationUpdate locationUpdate) {
			int deviation = (int) (locationUpdate.getErrorX() * 1000.0);
			Coordinate coordinate = new Coordinate((int) (locationUpdate.getX() * 1000.0),
					(int) (locationUpdate.getY() * 1000.0), (int) locationUpdate.getZ());

			callback.updatePosition(coordinate, deviation);

			CppVectorOfStrings currentZones = locationUpdate.getCurrentZones();
			List<String> zones = new ArrayList<String>((int) currentZones.size());
			for (int i = 0; i < currentZones.size(); ++i) {
				zones.add(currentZones.get(i));
			}
			callback.notifyZonesEntered(zones);
		}

	}

	private class OrientationListener extends IOrientationListener {

		@Override
		public void onOrientationChange(float orientation) {
			callback.updateOrientation((float) (orientation * 180 / Math.PI));
		}

	}

}
