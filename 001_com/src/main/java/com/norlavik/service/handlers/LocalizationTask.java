/*
 * Runs the locator for the current building and feeds its results back to the client notifier.
 * startLocating posts the work to the handler thread, where startLocatingNow checks that no
 * locator is running and that a building is loaded, then builds a Locator, a LocationRecorder and
 * an orientation listener. stopLocating tears all of them down again. While the locator runs,
 * LocationUpdateListener converts each update to millimetres and forwards the position and zones.
 * OrientationForwarder converts azimuth to degrees. Snapping settings go to a running locator, and
 * the predefined-route settings are also kept so they can be applied to the next locator.
 */
package com.norlavik.service.handlers;

import com.norlavik.locator.CacheManager;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.CppVectorOfCoordinate3D;
import com.norlavik.locator.CppVectorOfStrings;
import com.norlavik.locator.ILocationListener;
import com.norlavik.locator.IOrientationListener;
import com.norlavik.locator.InformationHub;
import com.norlavik.locator.InputManager;
import com.norlavik.locator.LocationRecorder;
import com.norlavik.locator.LocationUpdate;
import com.norlavik.locator.Locator;
import com.norlavik.locator.LocatorParams;
import com.norlavik.locator.StrategyFactory;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Kills and spawns the locating Thread and handles the incoming coordinates.
 *
 */

public class LocalizationTask extends ThreadedHandler {
	private LocationClientNotifier service;
	private LocatorService locatorService;
	private BuildingCacheHandler buildingCacheHandler;

	private Locator locator;
	private LocationUpdateListener locationListener;
	private OrientationForwarder orientationListener;
	private LocationRecorder recorder;
	
	/**
	 * Zero means the locator default is left alone, because startLocatingNow only applies non-zero
	 * values.
	 */
	private int snapToBeaconThreshold = 0;
	private int emulatedScanRate = 0;
	/**
	 * Only values above zero reach the recorder, so the initial -1 keeps the recorder's own
	 * interval.
	 */
	private int uploadInterval = -1;
	
	/**
	 * Kept across restarts so that startLocatingNow can re-enable predefined-route snapping on
	 * each new locator.
	 */
	private boolean predefinedRouteSnapping;

	/**
	 * Null means no threshold was set, and the locator keeps its own threshold.
	 */
	private Double predefinedRouteSnappingThreshold;
	
	public LocalizationTask() {
	}
	
	public void initialize(File logFile, LocationClientNotifier service,
			LocatorService locatorService, BuildingCacheHandler buildingCacheHandler) {
		super.initialize(logFile);
		this.service = service;
		this.locatorService = locatorService;
		this.buildingCacheHandler = buildingCacheHandler;
	}

	public LocalizationTask setSnapToBeaconThreshold(int val) {
		this.snapToBeaconThreshold = val;
		return this;
	}
	
	public LocalizationTask setEmulatedScanRate(int val) {
		this.emulatedScanRate = val;
		return this;
	}

	public void setUploadInterval(int uploadInterval) {
		this.uploadInterval = uploadInterval;
	}

	/**
	 * Returns at once. The locator is created later on the handler thread, so isLocating may still
	 * be false right after this call.
	 */
	public void startLocating() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				startLocatingNow();
			}
		});
	}

	/**
	 * Synchronized with stopLocating so that a start and a stop cannot interleave while they
	 * reassign the shared locator, listener and recorder fields.
	 */
	private synchronized void startLocatingNow() {
		if (isLocating()) {
			logger.debug("locating task already running");
			return;
		}
		if (!service.isCacheEnabled()) {
			logger.debug("Localization not enabled for this building.");
			return;
		}
		BuildingCache buildingCache = service.getBuilding();
		if (buildingCache == null) {
			logger.debug("no building set yet");
			return;
		}
		// Read before the old locator is stopped; it later decides between proximity-only and
		// buffer-combiner strategies.
		boolean db_is_proximity = BuildingDatabaseReader.isProximityMap(buildingCache.getDatabase());
		// A locator that stopped on its own is torn down before it is replaced.
		stopLocating();

		InputManager inputManager = locatorService.getInputManager();
		
		com.google.common.base.Preconditions.checkNotNull(inputManager, "InputManager is null");

		CacheManager cacheManager = buildingCacheHandler.getCacheManager();
		
		com.google.common.base.Preconditions.checkNotNull(cacheManager, "CacheManager is null");
		long buildingID = buildingCacheHandler.getBuildingId();
		// A building id of 0 means nothing is loaded, so checkArgument throws
		// IllegalArgumentException here.
		com.google.common.base.Preconditions.checkArgument(buildingID != 0, "no building loaded");
		InformationHub hub = locatorService.getInformationHub();
		com.google.common.base.Preconditions.checkNotNull(hub, "InformationHub is null");
		locator = new Locator(inputManager, cacheManager);
		
		locationListener = new LocationUpdateListener();
		locator.addListener(locationListener);
		locator.setDutyCycle(100);
		
		if (this.snapToBeaconThreshold != 0)
			locator.setParameter(LocatorParams.getKSnapToBeaconThreshold(), Integer.toString(this.snapToBeaconThreshold));
		if (this.emulatedScanRate != 0)
			inputManager.setEmulatedScanRate(this.emulatedScanRate);

		locator.forceBuilding(buildingID);
		File directory = ensureDirectory("locations");
		locator.setParameter(LocatorParams.getKLocationWriterPath(), directory.getAbsolutePath());
		if (db_is_proximity) {
			locator.setStrategies(StrategyFactory
					.getProximityOnlyStrategies(inputManager));
		} else {
			locator.setStrategies(StrategyFactory
					.getBufferCombinerStrategies(inputManager));
		}
		
		// The recorder gets the same building id as the locator and is started before
		// locator.start().
		recorder = locatorService.getRecorderFactory().getLocationRecorder();
		recorder.setBuildingID(buildingID);
		if (uploadInterval > 0) {
			recorder.setUploadInterval(uploadInterval);
		}
		recorder.start();
		
		orientationListener = new OrientationForwarder();
		hub.registerOrientationListener(orientationListener);
		
		locator.start();
		logger.debug("locating task started");
		
		// Applied after start from the stored fields, because enablePredefinedRouteSnapping only
		// reaches the locator while one is running.
		if (predefinedRouteSnapping) {
			locator.enablePredefinedRouteSnapping();
			if (predefinedRouteSnappingThreshold != null) {
				locator.setPredefinedRouteSnappingThreshold(predefinedRouteSnappingThreshold);
			}
		}
	}

	/**
	 * Each listener is detached from its source before delete(), so the hub and the locator hold
	 * no reference to a deleted listener. The method assumes the orientation listener, location
	 * listener and recorder are all set whenever locator is non-null, as startLocatingNow sets
	 * them together.
	 */
	public synchronized void stopLocating() {
		if (locator == null) {
			return;
		}
		
		locatorService.getInformationHub().deregisterOrientationListener(orientationListener);
		orientationListener.delete();
		orientationListener = null;
		
		locator.removeListener(locationListener);
		locationListener.delete();
		locationListener = null;

		locator.disableRouteSnapping();

		locator.stop();
		locator.delete();
		locator = null;
		recorder.stop();
		recorder.delete();
		recorder = null;
		logger.debug("locating task killed");
	}

	public void startCollecting() {
		locatorService.getSensorManager().start();
	}

	public void stopCollecting() {
		locatorService.getSensorManager().stop();
	}

	/**
	 * A locator that exists but has stopped running counts as not locating, so startLocatingNow
	 * goes on to replace it.
	 */
	public boolean isLocating() {
		return locator != null && locator.isRunning();
	}

	// ThreadedHandler Member
	@Override
	public void release() {
		super.release();
		// Stops the locator only if it is still running; a locator that has already stopped is
		// left in place.
		if (isLocating()) {
			logger.warn("didn't shut down localization cleanly");
			stopLocating();
		}
	}

	private class LocationUpdateListener extends ILocationListener {
		@Override
		public void update(LocationUpdate location) {
			// Every value from the update is multiplied by 1000 before the cast truncates it. For
			// example, x = 12.3456 becomes 12345, and an error of 0.5 becomes an accuracy of 500.
			// The floor is z truncated toward zero, so 2.9 becomes 2.
			double errorX_mm = location.getErrorX();
			int accuracy = (int) (errorX_mm * 1000);
			int x_mm = (int) (location.getX() * 1000d);
			int y_mm = (int) (location.getY() * 1000d);
			int floor = (int) location.getZ();
			service.updatePosition(new Coordinate(x_mm, y_mm, floor), accuracy);
			CppVectorOfStrings zones = location.getCurrentZones();
			// Copies the zone vector into a Java list so the notifier only receives Java types.
			List<String> zonesJ = new ArrayList<String>((int) zones.size());
			for (int i = 0; i < zones.size(); i++) {
				zonesJ.add(zones.get(i));
			}
			service.updateEnteredZones(zonesJ);
		}
	}

	private class OrientationForwarder extends IOrientationListener
	{

		@Override
		public void onOrientationChange( float azimuth ) {
			// Converts radians to degrees, so an azimuth of π/2 is sent as 90.
			service.updateOrientation( (float) (azimuth * 180.f / Math.PI) );
		}

	}

	/**
	 * Does nothing when no locator exists or route is null. Unlike predefined snapping, the route
	 * is not stored, so it is lost when the locator is restarted.
	 */
	public void enableRouteSnapping(ArrayList<Coordinate> route) {
		if (locator != null && route != null) {
			CppVectorOfCoordinate3D coordinates = new CppVectorOfCoordinate3D();
			for (Coordinate nextCoordinate : route) {
				coordinates.add(new Coordinate3D(nextCoordinate.x, nextCoordinate.y, nextCoordinate.z));
			}
			locator.enableRouteSnapping(coordinates);
		}
	}

	public void setRouteSnappingThreshold(long threshold) {
		if (locator != null) {
			locator.setRouteSnappingThreshold(threshold);
		}
	}
	
	public void disableRouteSnapping() {
		if (locator != null) {
			locator.disableRouteSnapping();
		}
	}
	
	public void enablePredefinedRouteSnapping() {
		if (isLocating())
			locator.enablePredefinedRouteSnapping();
		// The flag is set even when nothing is running, so the next startLocatingNow applies it.
		predefinedRouteSnapping = true;
	}
	
	public void disablePredefinedRouteSnapping() {
		if (isLocating())
			locator.disablePredefinedRouteSnapping();
		predefinedRouteSnapping = false;
	}

	public void setPredefinedRouteSnappingThreshold(double threshold) {
		if (isLocating()) 
			locator.setPredefinedRouteSnappingThreshold(threshold);
		predefinedRouteSnappingThreshold = threshold;
	}

}
