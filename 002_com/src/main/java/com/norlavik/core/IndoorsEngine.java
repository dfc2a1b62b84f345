/*
 * Creates and wires the native locator objects and releases them in destroy. init loads the native
 * library and initializes the native core before building any native-backed object. It creates the
 * NetworkManager first, because CacheManager and RecorderFactory take it, then an InputManager
 * over the radio, sensor, location and cache providers. InformationHub and RecorderFactory are
 * built on that InputManager. setApiKey, setCredentials and the getters need init to have run.
 */
package com.norlavik.core;

import android.content.Context;

import com.norlavik.location.AndroidLocationProvider;
import com.norlavik.library.DebugSettings;
import com.norlavik.locator.CacheManager;
import com.norlavik.locator.IndoorsNativeCore;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.NetworkManager;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.bluetooth.WifiSource;
import com.norlavik.bluetooth.BluetoothBeaconSource;
import com.norlavik.bluetooth.RadioProviderImpl;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.sensor.AndroidSensorProvider;
import com.norlavik.service.rest.RestClient;

import java.io.File;

public class IndoorsEngine extends BaseWorker {

    private InputManager inputManager;
    private NetworkManager networkManager;
    private InformationHub informationHub;
    private RecorderFactory recorderFactory;
    private RadioProviderImpl positionHolder;
    private AndroidLocationProvider dataStore;
    private AndroidSensorProvider sensorManager;
    private CacheManager cacheManager;
    private HttpNetworkProvider contextHolder;

    public void init(Context context, File rootPath, RestClient restClient, BluetoothBeaconSource dataSource, WifiSource configuration) {
        super.initialize(rootPath);

        // On Android this loads libIndoorsLocator.so; no native class may be touched before it.
        System.loadLibrary("IndoorsLocator");
        IndoorsNativeCore.init();

        // The cache path goes to CacheManager, and the mmt path goes to both NetworkManager and
        // RecorderFactory.
        String cachePath = getCacheSubdirectory("cache").getAbsolutePath();
        String measurementToolPath = getCacheSubdirectory("mmt").getAbsolutePath();

        // init Native stuff
        contextHolder = new HttpNetworkProvider(context);
        networkManager = new NetworkManager(measurementToolPath);
        networkManager.init(contextHolder);
        // Native requests use the same base URL as the Java RestClient.
        networkManager.setDefaultBaseUrl(restClient.getBaseUrl());

        positionHolder = new RadioProviderImpl(context, ClaimManager.INSTANCE, dataSource, configuration);
        sensorManager = new AndroidSensorProvider(context);
        dataStore = new AndroidLocationProvider(context);
        cacheManager = new CacheManager(networkManager, cachePath);
        inputManager = new InputManager(positionHolder, sensorManager, dataStore, cacheManager);

        // The recording server URL comes from the debug settings, with a fixed default, and is
        // written before InformationHub and RecorderFactory are created.
        inputManager.writeSetting(LocatorParams.getKRecordingServerBaseUrl(), DebugSettings.getRecordingServerUrl("https://recording.example/", context));

        informationHub = new InformationHub(inputManager);
        recorderFactory = new RecorderFactory(inputManager, networkManager, measurementToolPath);
    }

    public void setApiKey(String apiKey) {
        networkManager.setDefaultApiKey(apiKey);
    }

    public void setCredentials(String email, String password) {
        // A null email or password is only logged, and any credentials set earlier stay in effect.
        if (email == null || password == null) {
            log.debug("ignored null-credentials");
        } else {
            networkManager.setDefaultAuth(email, password);
        }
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

    public RadioProviderImpl getPositionHolder() {
        return positionHolder;
    }

    public AndroidLocationProvider getDataStore() {
        return dataStore;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /**
     * Objects built on others are deleted first: recorder factory and information hub go before
     * the network and input managers. The Java-side dispose, shutdown and release calls follow
     * each provider's native delete. The CacheManager is deleted by BuildingManager, not here.
     */
    @Override public void destroy() {
        super.destroy();
        // destroy Native objects
        recorderFactory.delete();
        recorderFactory = null;
        informationHub.delete();
        informationHub = null;
        networkManager.delete();
        networkManager = null;
        inputManager.delete();
        inputManager = null;
        contextHolder.delete();
        contextHolder = null;
        dataStore.delete();
        dataStore.dispose();
        dataStore = null;
        positionHolder.delete();
        positionHolder.shutdown();
        positionHolder = null;
        sensorManager.delete();
        sensorManager.release();
        sensorManager = null;
    }
}
