/*
 * Builds and owns the native locator objects and Android data providers that the other handlers
 * use. startLocator must run once before anything else. It loads the native library, creates the
 * cache and mmt directories under rootPath, and points the network manager at the REST base URL
 * and device id. It then builds the cache manager, input manager, information hub and recorder
 * factory in dependency order. The getters hand out these shared instances. release deletes them,
 * except the cache manager, which BuildingCacheHandler deletes.
 */
package com.norlavik.service.handlers;

import android.content.Context;

import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.RadioProviderImpl;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.core.HttpNetworkProvider;
import com.norlavik.core.NativeLoader;
import com.norlavik.library.DebugSettings;
import com.norlavik.location.AndroidLocationProvider;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.NetworkManager;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.sensor.AndroidSensorProvider;
import com.norlavik.service.rest.RestClient;
import com.norlavik.util.DeviceIdProvider;

import java.io.File;

public class LocatorService extends ThreadedHandler {
    private NetworkManager networkManager;
    private InformationHub informationHub;
    private InputManager inputManager;
    private HttpNetworkProvider storage;
    private CacheManager cacheManager;
    private AndroidLocationProvider dataSource;
    private RadioProviderImpl sensorManager;
    private AndroidSensorProvider sensorSource;
    private RecorderFactory recorderFactory;

    public void startLocator(Context context, File rootPath, RestClient restClient, BluetoothBeaconSource beaconSource, WifiSource wifiSource) {
        super.initialize(rootPath);

        // Loaded before any of the native-backed classes below is constructed.
        NativeLoader.load();

        // ensureDirectory returns null when a directory cannot be created, in which case the
        // getAbsolutePath calls below throw.
        File cacheDir = ensureDirectory("cache");
        File mmtDirectory = ensureDirectory("mmt");

        storage = new HttpNetworkProvider(context);

        networkManager = new NetworkManager(mmtDirectory.getAbsolutePath());
        networkManager.init(storage);
        networkManager.setDefaultBaseUrl(restClient.getBaseUrl());
        networkManager.setDefaultUID(DeviceIdProvider.INSTANCE.id + "");

        sensorManager = new RadioProviderImpl(context, ClaimManager.INSTANCE, beaconSource, wifiSource);
        sensorSource = new AndroidSensorProvider(context);
        dataSource = new AndroidLocationProvider(context);

        // The cache manager needs the network manager, and the input manager needs the providers
        // and cache manager. The hub and recorder factory both need the input manager, so this
        // construction order is required.
        cacheManager = new CacheManager(networkManager, cacheDir.getAbsolutePath());
        inputManager = new InputManager(sensorManager, sensorSource, dataSource, cacheManager);
        // The recording server URL comes from DebugSettings, with the given default, and is stored
        // in the input manager under the native settings key.
        inputManager.writeSetting(LocatorParams.getKRecordingServerBaseUrl(), DebugSettings.getRecordingServerUrl("https://recording-server.example/", context));

        informationHub = new InformationHub(inputManager);

        recorderFactory = new RecorderFactory(inputManager, networkManager, mmtDirectory.getAbsolutePath());

    }

    public void setApiKey(String apiKey) {
        // Sets the default API key on the network manager; startLocator must have run first.
        networkManager.setDefaultApiKey(apiKey);
    }

    public void setCredentials(String username, String password) {
        // If either value is null nothing changes, so earlier credentials stay in effect.
        if (username == null || password == null)
            logger.debug("ignored null-credentials");
        else
            networkManager.setDefaultAuth(username, password);
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public InformationHub getInformationHub() {
        return informationHub;
    }

    public RecorderFactory getRecorderFactory() {
        return recorderFactory;
    }

    public RadioProviderImpl getSensorManager() {
        return sensorManager;
    }

    public AndroidLocationProvider getDataSource() {
        return dataSource;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    @Override
    public void release() {
        // The recorder factory and information hub are deleted before the managers they were built
        // from. Each Android provider is deleted and then shut down through its own dispose,
        // shutdown or release method.
        super.release();
        recorderFactory.delete();
        recorderFactory = null;
        informationHub.delete();
        informationHub = null;
        networkManager.delete();
        networkManager = null;
        inputManager.delete();
        inputManager = null;
        storage.delete();
        storage = null;
        dataSource.delete();
        dataSource.dispose();
        dataSource = null;
        sensorManager.delete();
        sensorManager.shutdown();
        sensorManager = null;
        sensorSource.delete();
        sensorSource.release();
        sensorSource = null;
    }
}
