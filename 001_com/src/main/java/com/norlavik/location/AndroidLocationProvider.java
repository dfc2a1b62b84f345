/*
 * Adapts the Android LocationManager to the ILocationProvider contract. initialize creates the
 * system handles and a handler thread, and enableOSLocalization registers this object with every
 * provider the manager lists. The LocationListener callbacks then turn fixes and provider status
 * into GlobalLocation updates and LocationStatus notifications for each registered listener. A
 * non-null accuracy field is the only record that updates are active, and the listener set is
 * guarded by synchronizing on the set itself.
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

public final class AndroidLocationProvider extends ILocationProvider implements LocationListener {
	
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/**
	 * A HashSet, so each listener is held at most once.
	 */
	private Set<ILocationProviderListener> listeners;
	private Context context;
	private LocationManager locationManager;
	/**
	 * Non-null exactly while updates are requested; it serves as the enabled flag.
	 */
	private LocationAccuracy accuracy;
	private HandlerThread handlerThread;
	private PackageManager packageManager;

	public AndroidLocationProvider(Context context) {
		this.context = context;
		this.listeners = new HashSet<ILocationProviderListener>();
	}

	/**
	 * Must run before the other operations, since it creates the package manager, the location
	 * manager and the thread whose looper receives the callbacks.
	 */
	@Override
	public LocationStatus initialize() {
		packageManager = context.getPackageManager();
		handlerThread = new HandlerThread("LocationProvider-HandlerThread");
		handlerThread.start();
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return LocationStatus.LOCATION_OK;
	}

	/**
	 * Pushes an externally supplied coordinate to listeners as a MapLocation carrying the given
	 * timestamp, bypassing the staleness filter.
	 */
	public void publishLocation(Coordinate loc, long ts) {
		MapLocation mloc = new MapLocation();
		mloc.setX(loc.x);
		mloc.setY(loc.y);
		mloc.setZ(loc.z);
		mloc.setTimestamp(ts);
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.updateLocation(mloc);
			}
		}
	}

	@Override
	public LocationStatus enableOSLocalization(LocationAccuracy accuracy) {
		// Asking again for the same accuracy does nothing; a different one drops the old
		// registrations first so none is doubled.
		if (this.accuracy != null) {
			if (accuracy.ordinal() == this.accuracy.ordinal()) {
				logger.debug("equal accuracy requested again: {}; doing nothing", accuracy);
				return LocationStatus.LOCATION_OK;
			}
			locationManager.removeUpdates(this);
		}

		boolean isAnyServiceAvailable = false;

		// The accuracy itself is not passed on: every listed provider is registered.
		List<String> allProviders = locationManager.getAllProviders();
		for (String provider : allProviders) {
			boolean available = requestProviderUpdates(provider);
			// Becomes true once any provider yields a last known fix; otherwise the caller gets
			// LOCATION_FAIL_RETRY.
			if (!isAnyServiceAvailable) {
				isAnyServiceAvailable = available;
			}
		}
		this.accuracy = accuracy;
		return isAnyServiceAvailable ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}

	private boolean requestProviderUpdates(String provider) {
		try {
			// Zero minimum time and distance ask for every update; callbacks arrive on the handler
			// thread's looper.
			locationManager.requestLocationUpdates(provider, 0, 0, this, handlerThread.getLooper());
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			if (lastKnownLocation == null) {
				return false;
			}
			// The cached fix goes through the normal path, so it is still dropped if older than
			// five minutes, yet it counts as available.
			onLocationChanged(lastKnownLocation);
			return true;
		} catch (Exception e) {
			logger.warn("Requesting location updates failed", e);
			return false;
		}
	}

	@Override
	public LocationStatus disableOSLocalization() {
		if (accuracy == null) {
			return LocationStatus.LOCATION_FAIL_PERMANENT;
		}
		locationManager.removeUpdates(this);
		this.accuracy = null;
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
		boolean addSuccess;
		synchronized (listeners) {
			addSuccess = listeners.add(listener);
		}
		// A listener already in the set gives LOCATION_FAIL_RETRY.
		return (addSuccess) ? LocationStatus.LOCATION_OK : LocationStatus.LOCATION_FAIL_RETRY;
	}

	@Override
	public LocationStatus deregisterListener(ILocationProviderListener listener) {
		boolean removeSuccess;
		synchronized (listeners) {
			removeSuccess = listeners.remove(listener);
		}

		if (removeSuccess) {
			return LocationStatus.LOCATION_OK;
		} else {
			logger.error("Listener to be removed was not removed!");
			return LocationStatus.LOCATION_FAIL_RETRY;
		}
	}

	// *** LocationListener interface

	@Override
	public void onLocationChanged(Location location) {
		// 5 * 60 * 1000 = 300000 ms; a fix stamped six minutes before or after the device clock is
		// discarded.
		if (Math.abs(location.getTime() - System.currentTimeMillis()) > 5 * 60 * 1000) {
			// if time distance is greater than 5mins
			return; // ignore outdated values
		}

		GlobalLocation loc = new GlobalLocation();
		if (location.hasAccuracy()) {
			loc.setAccuracy(location.getAccuracy());
		}
		if (location.hasAltitude()) {
			loc.setAltitude(location.getAltitude());
		}
		if (location.hasSpeed()) {
			loc.setSpeed(location.getSpeed());
		}
		// A 90 degree bearing becomes PI / 2 radians.
		if (location.hasBearing()) {
			// bearing in degrees converted to radians
			loc.setHeading((Math.PI * location.getBearing()) / 180.0);
		}
		loc.setLatpos(location.getLatitude());
		loc.setLongpos(location.getLongitude());
		// The timestamp is the receive time, not the fix time from location.getTime().
		loc.setTimestamp(System.currentTimeMillis());

		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				logger.warn("MRC:GPS: updating listener.");
				l.updateLocation(loc);
			}
		}
	}

	/**
	 * A change in any single provider is relayed to every listener without naming the provider.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(LocationStatus.LOCATION_FAIL_RETRY);
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(LocationStatus.LOCATION_OK);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LocationStatus locStatus;
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			locStatus = LocationStatus.LOCATION_FAIL_PERMANENT;
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			locStatus = LocationStatus.LOCATION_FAIL_RETRY;
			break;
		case LocationProvider.AVAILABLE:
			locStatus = LocationStatus.LOCATION_OK;
			break;
		default:
			logger.debug("unknown status: {}", status);
			return;
		}
		synchronized (listeners) {
			for (ILocationProviderListener l : listeners) {
				l.notifyLocationStatus(locStatus);
			}
		}
	}

	// *** deinitialization

	public void dispose() {
		// Clears leftover listeners and turns off updates before quitting the handler thread;
		// initialize must run again before reuse.
		synchronized (listeners) {
			if (listeners.size() > 0) {
				logger.error("{} listeners still registered", listeners.size());
				listeners.clear();
			}
			if (accuracy != null) {
				logger.error("localization not disabled; current accuracy: {}", accuracy);
				disableOSLocalization();
			}
		}

		handlerThread.quit();
	}
}
