package com.norlavik.surface.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Zone;
import com.norlavik.library.util.IndoorsCoordinateUtil;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.UserLocationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment that provides the map surface to show user position and partake in user interaction.
 *
 */
@SuppressLint("ValidFragment")
public class IndoorsSurfaceFragment extends Fragment implements IndoorsServiceCallback {
	private IndoorsSurface surface;
	private Indoors indoors;
	private boolean isConnected;
	private IndoorsFactory.Builder builder;
	private IndoorsSurfaceFactory.Builder surfaceBuilder;
	private FrameLayout rootLayout;
	private SurfaceState surfaceState;
	private IndoorsServiceCallback passiveCallback;
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/**
	 * Installs this fragment as the builder's passive service callback. It first remembers the
	 * previous one so onError() and connected() can forward to it. Reading it after the
	 * replacement would make the fragment forward to itself.
	 */
	public IndoorsSurfaceFragment(IndoorsFactory.Builder fbuilder, IndoorsSurfaceFactory.Builder builder, IndoorsSurface surface) {
		super();
		this.builder = fbuilder;
		this.surfaceBuilder = builder;
		this.surface = surface;
		surfaceState = surfaceBuilder.getSurfaceState();
		passiveCallback = fbuilder.getPassiveServiceCallback();
		fbuilder.setPassiveServiceCallback(this);
		// Retaining the instance keeps surface and rootLayout across activity recreation, which is
		// why onCreateView reuses rootLayout and onDestroyView detaches it.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A recreated activity of the listener's class replaces the stale listener, so callbacks
		// reach the live activity. An activity of another class leaves the old listener in place.
		if(activity == builder.getUserInteractionListener()) {
			return;
		}
		IndoorsLocationListener userInteractionListener = builder.getUserInteractionListener();
		if( userInteractionListener!= null) {
			if(!activity.getClass().equals(userInteractionListener.getClass())) {
				logger.warn("activity (re-)attached which is not the same as the UserInteractionListener. if the activity is recreated callbacks probably won't trigger anymore!");
				return;
			}
			builder.setUserInteractionListener((IndoorsLocationListener) activity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are registered only after connected(), because indoors is null before then.
		// onStop removes exactly the listeners added here.
		if(isConnected) {
			if(builder.getSurfaceListener() != null) {
				indoors.registerLocationListener(builder.getSurfaceListener());
			}
			if(builder.getUserInteractionListener() != null) {
				indoors.registerLocationListener(builder.getUserInteractionListener());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once per retained instance. Adding the surface again would fail because it already
		// has rootLayout as parent.
		if (rootLayout == null) {
			rootLayout = new FrameLayout(getActivity());

			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

			rootLayout.addView(surface, lParams);
		}
		return rootLayout;
	}

	@Override
	public void onStop() {
		super.onStop();
		if(isConnected) {
			if(builder.getSurfaceListener() != null) {
				indoors.removeLocationListener(builder.getSurfaceListener());
			}
			if(builder.getUserInteractionListener() != null) {
				indoors.removeLocationListener(builder.getUserInteractionListener());
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (surface != null) {
			// Detaches the retained rootLayout from the old container so the next activity's
			// container can add it without an IllegalStateException.
			ViewGroup oldParentView = (ViewGroup) rootLayout.getParent();
			if (oldParentView != null) {
				oldParentView.removeView(rootLayout);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requires the surface listener to be a UserLocationController; any other type throws
		// ClassCastException here.
		if(builder.getSurfaceListener() != null) {
			((UserLocationController)builder.getSurfaceListener()).stopSmoothing();
		}
		surface.destroySurface();
		if (isConnected) {
			indoors.disableEvaluationMode();
		}
		isConnected = false;
		IndoorsFactory.releaseInstance(builder.getServiceCallback());
	}

	/**
	 * manually trigger the surface drawing
	 */
	public void updateSurface() {
		surface.updatePainter();
	}

	/**
	 * Set automatic floor switching mode.
	 * @param autoSelect new mode of automatic floor selection
	 */
	public void setAutoSelectFloor(boolean autoSelect) {
		surfaceState.autoSelect = autoSelect;
	}

	/**
	 * Control the surface display
	 * @param mode
	 */
	public void setViewMode(ViewMode mode) {
		// Each case sets only its own flags, so modes accumulate until DEFAULT. DEFAULT does not
		// restore the zoom limits that DEBUG removes.
		switch (mode) {
			case DEFAULT:
				resetViewMode();
				break;
			case DEBUG:
				surfaceState.debugEnabled = true;
				surfaceState.mapZoomFactorMinimum = 0f;
				surfaceState.mapZoomFactorMaximum = Float.MAX_VALUE;
				break;
			case OVERVIEW:
				surfaceState.setMapOverView(true);
				surfaceState.selectFittingBackground();
				surfaceState.adjustMapPosition();
				break;
			case LOCK_ON_ME:
				// lock to user position
				// move to user position
				surfaceState.lockOnUserPosition = true;
				surfaceState.selectFittingBackground();
				surfaceState.adjustMapPosition();
				centerUserPosition();
				setAutoSelectFloor(true);
				break;
			case HIDE_USER_POSITION:
				hideUserPosition(true);
				break;
			case HIGHLIGHT_CURRENT_ZONE:
				highlightCurrentZone(true);
				break;
			case HIGHLIGHT_ALL_ZONES:
				surfaceState.paintAllZones = true;
				break;
		}
		updateSurface();
	}

	private void highlightCurrentZone(boolean highlight) {
		IndoorsLocationListener surfaceListener = builder.getSurfaceListener();
		if(surfaceListener instanceof UserLocationController) {
			((UserLocationController)surfaceListener).setHighlightEnteredZones(highlight);
		}
	}

	private void hideUserPosition(boolean hidePosition) {
		IndoorsLocationListener surfaceListener = builder.getSurfaceListener();
		if(surfaceListener instanceof UserLocationController) {
			((UserLocationController)surfaceListener).setPositionPaused(hidePosition);
		}
	}

	private void resetViewMode(){
		surfaceState.debugEnabled = false;
		surfaceState.setMapOverView(false);
		surfaceState.lockOnUserPosition = false;
		surfaceState.paintAllZones = false;
		hideUserPosition(false);
		highlightCurrentZone(false);
		surfaceState.selectFittingBackground();
		surfaceState.adjustMapPosition();
	}

	/**
	 * center the user position in the view. enables automatic floor selection &
	 * displays the floor the user is on.
	 * @return returns true if user position is known and the view is adjusted to center the user
	 * position, otherwise false
	 */
	public boolean centerUserPosition() {
		surfaceState.autoSelect = true;
		// MIN_VALUE and MAX_VALUE mark an unknown floor level. The method also returns false when
		// no building is loaded.
		if (surfaceState.lastFloorLevelSelectedByLibrary != Integer.MIN_VALUE && surfaceState.lastFloorLevelSelectedByLibrary != Integer.MAX_VALUE) {
			if(surfaceState.building != null) {
				Floor f = surfaceState.building.getFloorByLevel(surfaceState.lastFloorLevelSelectedByLibrary);
				surfaceState.setFloor(f);
				surface.checkUserPositionVisible();
				return true;
			}
		} else {
			logger.debug("no position known");
		}
		return false;
	}
	
	public VisibleMapRect getVisibleMapRect() {
		return new VisibleMapRect(surfaceState.mapX, surfaceState.mapY, surfaceState.mapZoomFactor);
	}

	public void setVisibleMapRectAndUpdateSurface(VisibleMapRect rect) {
		surfaceState.mapX = rect.x;
		surfaceState.mapY = rect.y;
		surfaceState.mapZoomFactor = rect.zoom;
		updateSurface();
	}

	/**
	 * Sets the maximum zoom factor
	 * @param maxZoom
	 */
	public void setMaximumZoomFactor(float maxZoom) {
		surfaceState.mapZoomFactorMaximum = maxZoom;
	}

	/**
	 * Sets the minimum zoom factor
	 * @param minZoom
	 */
	public void setMinimumZoomFactor(float minZoom) {
		surfaceState.mapZoomFactorMinimum = minZoom;
	}

	/**
	 * Paints all zones of the displayed floor nonetheless if the user is in any of them. Drawing will be triggered immediately.
	 * @param showAllZones whether all zones are painted
	 */
	public void setShowAllZones(boolean showAllZones) {
		surfaceState.paintAllZones = showAllZones;
		updateSurface();
	}

	/**
	 * Selects a given floor and turns the automatic selection off.
	 * @param level
	 */
	public void setFloor(int level) {
		// disable autofloor selection.
		surfaceState.autoSelect = false;
		// Requires a loaded building; with surfaceState.building null this throws
		// NullPointerException.
		surfaceState.setFloor(surfaceState.building.getFloorByLevel(level));
		updateSurface();
	}

	/**
	 * gets the list of floors of the current building
	 * @return List of floors
	 */
	public List<Floor> getFloors() {
		return surfaceState.building.getFloors();
	}

	/**
	 * Returns the currently displayed floor
	 * @return Floor
	 */
	public Floor getCurrentFloor() {
		return surfaceState.currentFloor;
	}

	/**
	 * get current building
	 * @return Building
	 */
	public Building getBuilding() {
		return surfaceState.building;
	}

	/**
	 * get list of zones
	 * @return List of zones
	 */
	public List<Zone> getZones() {
		return surfaceState.zones;
	}

	/**
	 * Returns a list of zones the user is currently inside
	 * @return List of zones
	 */
	public List<Zone> getCurrentZones() {
		// A read-only view over the live list, so it reflects later changes to the highlighted
		// zones.
		return Collections.unmodifiableList(surfaceState.tempHighlightedZones);
	}

	/**
	 * Returns the current user position in the building. The coordinate has the floor level as z parameter.
	 * @return Coordinate
	 */
	public Coordinate getCurrentUserPosition() {
		// The casts truncate, e.g. 1234.9 becomes 1234. Floats at or above Integer.MAX_VALUE
		// saturate to it, and isValidCoordinate rejects that value.
		Coordinate position = new Coordinate((int) surfaceState.userPositionX, (int) surfaceState.userPositionY, surfaceState.lastFloorLevelSelectedByLibrary);
		return isValidCoordinate(position) ? position : null;
	}

	private boolean isValidCoordinate(Coordinate position) {
		// x and y are checked only against MAX_VALUE; the floor level z is checked against both
		// bounds.
		return position.x != Integer.MAX_VALUE &&
				position.y != Integer.MAX_VALUE &&
				position.z != Integer.MAX_VALUE &&
				position.z != Integer.MIN_VALUE;
	}

	/**
	 * Returns the current user position as GPS coordinate
	 * @return GeoCoordinate
	 */
	public GeoCoordinate getCurrentUserGpsPosition() {
		// Yields null when the position is unknown or conversion fails.
		Location gpsLocation = IndoorsCoordinateUtil.toGeoLocation(getCurrentUserPosition(), getBuilding());
		if(gpsLocation == null) {
			return null;
		}
		// The zero values are overwritten by the three setters below.
		GeoCoordinate coordinate = new GeoCoordinate(0, 0, 0.0);
		coordinate.setLatitude(gpsLocation.getLatitude());
		coordinate.setLongitude(gpsLocation.getLongitude());
		coordinate.setAltitude(gpsLocation.getAltitude());
		return coordinate;
	}

	/**
	 * request a route from current user position to given point
	 * @param targetPosition The destination
	 * @param enableRouteSnapping If true, the route snapping feature is enabled
	 * 														with the calculated route and the
	 * 														snapping distance is set to a default of 5m.
	 */
	public void routeTo(Coordinate targetPosition, final boolean enableRouteSnapping) {
		Coordinate currentUserPosition = getCurrentUserPosition();
		// Returns without a request, and without calling any callback, when the position is
		// unknown or the target is null.
		if (currentUserPosition == null || targetPosition == null) {
			return;
		}
		indoors.getRouteAToB(currentUserPosition, targetPosition, new RoutingCallback() {

			@Override
			public void onError(IndoorsException e) {
				// Routing errors go to the user interaction listener, if one is set.
				IndoorsLocationListener userInteractionListener = builder.getUserInteractionListener();
				if(userInteractionListener != null) {
					userInteractionListener.onError(e);
				}
			}

			@Override
			public void setRoute(ArrayList<Coordinate> wayPoints) {
				surfaceState.setRoutingPath(wayPoints);
				if(enableRouteSnapping) {
					indoors.enableRouteSnapping(wayPoints);
					// 5000 for the documented 5 m means the distance is in millimetres, the same
					// unit as the map coordinates.
					indoors.setRouteSnappingMaxDistance(5000L);
				}
				surface.updatePainter();
			}
		});
	}

	public void zoomIn() {
		surface.zoomIn();
	}

	public void zoomOut() {
		surface.zoomOut();
	}

	/**
	 * Register surface click listener. see {@link IndoorsSurface.OnSurfaceClickListener}
	 * @param listener listener to trigger on click
	 */
	public void registerOnSurfaceClickListener(IndoorsSurface.OnSurfaceClickListener listener) {
		surface.registerOnSurfaceClickListener(listener);
	}

	/**
	 * Remove surface click listener. see {@link IndoorsSurface.OnSurfaceClickListener}
	 * @param listener listener to remove
	 */
	public void removeOnSurfaceClickListener(IndoorsSurface.OnSurfaceClickListener listener) {
		surface.removeOnSurfaceClickListener(listener);
	}

	/**
	 * Register surface long click listener. see {@link IndoorsSurface.OnSurfaceLongClickListener}
	 * @param listener listener to trigger on long click
	 */
	public void registerOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener listener) {
		surface.registerOnSurfaceLongClickListener(listener);
	}

	/**
	 * Remove surface long click listener. see {@link IndoorsSurface.OnSurfaceLongClickListener}
	 * @param listener listener to remove
	 */
	public void removeOnSurfaceLongClickListener(IndoorsSurface.OnSurfaceLongClickListener listener) {
		surface.removeOnSurfaceLongClickListener(listener);
	}

	/**
	 * @see IndoorsSurface#addOverlay(IndoorsSurfaceOverlay)
	 */
	public boolean addOverlay(IndoorsSurfaceOverlay overlay) {
		return surface.addOverlay(overlay);
	}

	/**
	 * @see IndoorsSurface#removeOverlay(IndoorsSurfaceOverlay)
	 */
	public boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
		return surface.removeOverlay(overlay);
	}


	//From Callback

	@Override
	public void onError(IndoorsException e) {
		// Forwards to the callback that was on the builder before this fragment replaced it.
		if(passiveCallback != null){
			passiveCallback.onError(e);
		}
	}

	@Override
	public void connected() {
		isConnected = true;
		// indoors is non-null only from here on; onStart and onStop check isConnected for that
		// reason.
		indoors = IndoorsFactory.getInstance();
		if(passiveCallback != null) {
			passiveCallback.connected();
		}
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Get the indoors object
	 * @return Indoors
	 */
	public Indoors getIndoors() {
		return indoors;
	}

	@Deprecated
	public IndoorsSurface getIndoorsSurface() {
		return surface;
	}

	@Deprecated
	public SurfaceState getSurfaceState() {
		return surfaceState;
	}
}
