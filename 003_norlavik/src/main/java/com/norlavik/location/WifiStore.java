/*
 * Collects position fixes from every location provider the OS reports and forwards them to
 * registered listeners. initialize must run first: it creates the handler thread and the location
 * manager that enableOSLocalization uses to subscribe this object to each provider. Provider
 * callbacks turn each Android Location into a GlobalLocation and fan it out, while publish sends a
 * MapLocation built from caller-supplied coordinates. The listener set is shared between the
 * handler thread and callers and is guarded by synchronizing on the set itself. shutdown clears
 * listeners, stops updates if still enabled, and quits the thread.
 */
package com.norlavik.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.HandlerThread;

import com.norlavik.locator.GlobalLocation;
import com.norlavik.locator.ILocationProvider;
import com.norlavik.locator.ILocationProviderListener;
import com.norlavik.locator.LocationAccuracy;
import com.norlavik.locator.LocationStatus;
import com.norlavik.locator.MapLocation;
import com.norlavik.shared.Coordinate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides location updates from all of the OS location providers.
 */
public final class WifiStore extends ILocationProvider implements LocationListener {

	/**
	 * The anonymous subclass's enclosing class is WifiStore itself, so the logger is named after
	 * this class.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/** Handler thread only used to handle incoming location data from listener-based
	 * OS positioning. */
	private HandlerThread handlerThread;

	private Context context;
	private PackageManager packageManager;
	private LocationManager locationManager;

	/**
	 * A HashSet, so the same listener object is held once; every access and iteration locks on
	 * this set.
	 */
	private Set<ILocationProviderListener> listeners;

	/**
	 * Null means OS localization is disabled. When non-null it holds the last requested level,
	 * which is only compared on repeat requests and is not passed to the location manager.
	 */
	private LocationAccuracy accuracy;

	/**
	 * Constructor.
	 *
	 * @param context the context
	 */
	public WifiStore(Context context) {
		this.context = context;
		this.listeners = new HashSet<ILocationProviderListener>();
	}

	@Override
	public LocationStatus initialize() {
		// Until initialize runs, packageManager, locationManager and handlerThread are null, so
		// the other methods depend on it running first.
		packageManager = context.getPackageManager();

		// Started here so its looper exists when requestUpdates hands it to the location manager.
		handlerThread = new HandlerThread("LocationProvider-HandlerThread");
		handlerThread.start();

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		return LocationStatus.LOCATION_OK;
	}

	/**
	 * Unlike onLocationChanged, the timestamp comes from the caller rather than the current clock.
	 */
	public void publish(Coordinate coord, long time) {
		final MapLocation mapLocation = new MapLocation();
		mapLocation.setX(coord.x);
		mapLocation.setY(coord.y);
		mapLocation.setZ(coord.z);
		mapLocation.setTimestamp(time);
		synchronized (listeners) {
			for(ILocationProviderListener listener : listeners) {
				listener.updateLocation(mapLocation);
			}
		}
	}


	@Override
	public LocationStatus enableOSLocalization(LocationAccuracy accuracy) {
		// if a previous accuracy was requested
		if(this.accuracy != null) {
			// we don't have to do anything if it's the same
			if(accuracy.ordinal() == this.accuracy.ordinal()) {
				LOG.debug("equal accuracy requested again: {}; doing nothing", accuracy);
				return LocationStatus.LOCATION_OK;
			}
			// remove the current updates, since we won't use this anymore
			locationManager.removeUpdates(this);
		}

		// Stays true once any provider returns a cached fix. With three providers returning false,
		// true, false, the result is true and LOCATION_OK is returned.
		boolean someProviderHasLastKnownLocation = false;

		List<String> providers = locationManager.getAllProviders();
		for(String provider : providers) {
			// Every provider is subscribed, even after one has already produced a cached fix.
			boolean res = requestUpdates(provider);
			if(someProviderHasLastKnownLocation == false) {
				someProviderHasLastKnownLocation = res;
			}
		}

		// Stored even when the result is FAIL_RETRY, so a repeat call with the same accuracy
		// returns OK without subscribing again.
		this.accuracy = accuracy;

		return someProviderHasLastKnownLocation ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}


	private boolean requestUpdates(String provider) {
		try {
			// Zero minimum time and distance request every update, and callbacks run on the
			// handler thread. Any exception, such as a missing permission, is logged and yields
			// false.
			locationManager.requestLocationUpdates(provider, 0, 0, this, handlerThread.getLooper());
			Location loc = locationManager.getLastKnownLocation(provider);
			if(loc != null) {
				// The cached fix reaches listeners at once on the caller's thread, before any live
				// update arrives.
				onLocationChanged(loc);
				return true;
			}
		}
		catch(Exception e) {
			LOG.warn("Requesting location updates failed", e);
		}
		return false;
	}

	@Override
	public LocationStatus disableOSLocalization() {
		// Disabling while not enabled changes nothing and reports a permanent failure.
		if(accuracy == null) {
			return LocationStatus.LOCATION_FAIL_PERMANENT;
		}
		locationManager.removeUpdates(this);
		accuracy = null;
		return LocationStatus.LOCATION_OK;
	}

	@Override
	public boolean isOSLocalizationEnabled() {
		return accuracy != null;
	}

	@Override
	public boolean isOSLocalizationAvailable() {
		return packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}

	@Override
	public LocationStatus registerListener(ILocationProviderListener listener) {
		boolean result;
		synchronized (listeners) {
			result = listeners.add(listener);
		}
		// Registering an already present listener makes add return false, giving FAIL_RETRY.
		return result ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}

	@Override
	public LocationStatus deregisterListener(ILocationProviderListener listener) {
		boolean removed;
		synchronized (listeners) {
			removed = listeners.remove(listener);
		}
		if(!removed) {
			LOG.error("Listener to be removed was not removed!");
			return LocationStatus.LOCATION_FAIL_RETRY;
		}
		return LocationStatus.LOCATION_OK;
	}

	// LocationListener methods

	@Override
	public void onLocationChanged(Location location) {
		GlobalLocation globalLocation = new GlobalLocation();
		if(location.hasAccuracy()) {
			globalLocation.setAccuracy(location.getAccuracy());
		}
		if(location.hasAltitude()) {
			globalLocation.setAltitude(location.getAltitude());
		}
		if(location.hasSpeed()) {
			globalLocation.setSpeed(location.getSpeed());
		}
		if(location.hasBearing()) {
			// from degrees to radians
			double degrees = location.getBearing();
			// For example, a bearing of 90 degrees becomes π/2, about 1.5708 radians.
			double radians = degrees * Math.PI / 180d;
			globalLocation.setHeading(radians);
		}
		globalLocation.setLatpos(location.getLatitude());
		globalLocation.setLongpos(location.getLongitude());
		// Uses the time of receipt, not the fix time carried by the Location.
		globalLocation.setTimestamp(System.currentTimeMillis());
		synchronized (listeners) {
			for(ILocationProviderListener listener : listeners) {
				listener.updateLocation(globalLocation);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		synchronized (listeners) {
			for(ILocationProviderListener listener : listeners) {
				listener.notifyLocationStatus(LocationStatus.LOCATION_FAIL_RETRY);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		synchronized (listeners) {
			for(ILocationProviderListener listener : listeners) {
				listener.notifyLocationStatus(LocationStatus.LOCATION_OK);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle b) {
		LocationStatus locStatus;
		// Provider status codes map onto LocationStatus; unknown codes are logged and not
		// forwarded.
		switch(status) {
		case LocationProvider.AVAILABLE:
			locStatus = LocationStatus.LOCATION_OK;
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			locStatus = LocationStatus.LOCATION_FAIL_RETRY;
			break;
		case LocationProvider.OUT_OF_SERVICE:
			locStatus = LocationStatus.LOCATION_FAIL_PERMANENT;
			break;
		default:
			LOG.debug("unknown status: {}", status);
			return;
		}
		synchronized (listeners) {
			for(ILocationProviderListener listener : listeners) {
				listener.notifyLocationStatus(locStatus);
			}
		}
	}

	public void shutdown() {
		synchronized (listeners) {
			if(listeners.size() > 0) {
				LOG.error("{} listeners still registered", listeners.size());
				listeners.clear();
			}
			// disableOSLocalization runs while the listener lock is held, removing updates before
			// the thread quits.
			if(accuracy != null) {
				LOG.error("localization not disabled; current accuracy: {}", accuracy);
				disableOSLocalization();
			}
		}
		// Needs initialize to have run, since handlerThread is otherwise null.
		handlerThread.quit();
	}

}
