/*
 * Turns location-library callbacks into updates of the shared SurfaceState and redraws of the
 * surface. Valid raw positions go to a FrontendPositionSmoother: directly, or, with dot-on-rails,
 * as a route computed from the previous position. The smoother reports back through
 * PositionReceiver, which posts each smoothed position to the main thread to write it into the
 * state and repaint. State writes are mostly guarded by synchronizing on the state object. Route
 * requests run one at a time through routeLock, routeInProgress and pendingPosition.
 */
package com.norlavik.surface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.locator.Coordinate2D;
import com.norlavik.locator.CppVectorOfCoordinate2D;
import com.norlavik.locator.FrontendPositionSmoother;
import com.norlavik.locator.IFrontendPositionReceiver;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLocationController extends IndoorsLocationAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());

	/**
	 * The surface on which the map is printet.
	 */
	private IndoorsSurface surface;

	/**
	 * Objekt carrying all state informations reuired for properly showing the map.
	 */
	private SurfaceState state;

	/**
	 * When true, `positionUpdated` still records actUserPositionX2/Y2 but returns before the state
	 * and the smoother are touched.
	 */
	private boolean positionPaused = false;

	/**
	 * Last time we've updated the surface drawing.
	 */
	private long lastPainterUpdateMillis = 0;

	private FrontendPositionSmoother smoother;

	private boolean highlightEnteredZones;

	/**
	 * Start point of the next route request. It is taken from the first valid position and
	 * advanced each time a request is issued.
	 */
	private Coordinate routeOrigin;
	private boolean routeInProgress;

	private Object routeLock = new Object();

	/**
	 * While a request is in flight only the newest position is kept here; earlier ones are
	 * overwritten and never routed.
	 */
	private Coordinate pendingPosition;

	private Building building = null;

	PositionReceiver receiver;

	private class PositionReceiver extends IFrontendPositionReceiver {

		/**
		 * Bound to the main looper, so the state writes and repaint in `onUpdate` happen on the
		 * main thread whatever thread the smoother calls from.
		 */
		Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void onStart() {
			surface.updatePainter();
		}

		@Override
		public void onUpdate(final Coordinate2D position, final int floor,
							 int accuracy) {
			final float x = (float) position.getX();
			final float y = (float) position.getY();
			handler.post(new Runnable() {

				@Override
				public void run() {
					synchronized (state) {
						state.userPositionX = x;
						state.userPositionY = y;
						// change active floor?
						state.lastFloorLevelSelectedByLibrary = floor;
						// set new radius
						state.accuracy = accuracy;
						// move view on position if required
						if (state.lockOnUserPosition)
							surface.checkUserPositionVisible();
						// redraw the canvas
						surface.updatePainter();
					}
				}
			});


		}

		@Override
		public void onStop() {
			surface.updatePainter();
		}
	}

	/**
	 * plain constructor only setting required fields
	 *
	 * @param surface
	 * @param state
	 */
	public UserLocationController(Context c, IndoorsSurface surface, SurfaceState state) {
		this.surface = surface;
		this.state = state;
		receiver = new PositionReceiver();
		smoother = new FrontendPositionSmoother(receiver);
		// The jump threshold is read once at construction; later changes to
		// `state.dotOnRailsJumpingDistance` do not reach the smoother.
		smoother.setJumpThreshold(state.dotOnRailsJumpingDistance);
	}

	@Override
	public void onError(IndoorsException indoorsException) {
		// Calibration errors are dropped silently; every other error code is logged.
		if (indoorsException.getErrorCode() != ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED) {
			logger.error("client received error", indoorsException);
		}
	}

	@Override
	public void buildingLoaded(Building building) {
		synchronized (state) { // check what to reset here
			state.reset();
			// No floor level equals MIN_VALUE, so UserPositionOverlay hides the user until the
			// library reports a floor again.
			state.lastFloorLevelSelectedByLibrary = Integer.MIN_VALUE;
			state.setRoutingPath(null);
			// do we need to load a different floor / map?
			if (this.building == null
					|| (building.getId() != this.building.getId())) {
				state.setBuilding(building);
			}
			this.building = building;
		}
		surface.updatePainter();
		// fetch all the zones of this building
		state.zones = new ArrayList<>();
		state.tempHighlightedZones.clear();
		state.permHighlightedZones.clear();
		IndoorsFactory.getInstance().getZones(building,
				new ZoneCallback() {

					@Override
					public void setZones(ArrayList<Zone> zone) {
						state.zones = zone;
					}
				});

	}

	@Override
	public void positionUpdated(final Coordinate position, int duration) {
		// These copies are stored even for unknown or paused positions.
		state.actUserPositionX2 = position.x;
		state.actUserPositionY2 = position.y;
		// `Integer.MAX_VALUE` in either axis means no position. The else branch then sets all
		// coordinates to `Float.MAX_VALUE`, which UserPositionOverlay treats as nothing to draw.
		if (position.x != Integer.MAX_VALUE && position.y != Integer.MAX_VALUE) {
			if (positionPaused)
				return;
			synchronized (state) {
				state.actUserPositionX = position.x;
				state.actUserPositionY = position.y;
			}
			if (state.dotOnRailsEnabled) {
				synchronized (routeLock) {
					// The first valid position becomes the origin, so the first request routes
					// from that position to itself.
					if (routeOrigin == null)
						routeOrigin = position;
					if (routeInProgress) {
						pendingPosition = position;
					} else {
						routeTo(position, duration);
					}
				}
			} else {
				smoother.animTo(new Coordinate2D((float) position.x, (float) position.y),
						position.z, duration);
			}
		} else {
			synchronized (state) {
				state.userPositionX = Float.MAX_VALUE;
				state.userPositionY = Float.MAX_VALUE;
				state.actUserPositionX = Float.MAX_VALUE;
				state.actUserPositionY = Float.MAX_VALUE;
			}
		}
	}

	/**
	 * Requests a route from `routeOrigin` to `position`. On success the smoother follows the route
	 * points; on error it animates straight to the target. Either way the callback clears the
	 * in-flight flag and, if a position is pending, starts the next request with it.
	 */
	public void routeTo(final Coordinate position, final int duration) {
		routeInProgress = true;
		IndoorsFactory.getInstance().getRouteAToB(routeOrigin, position,
				new RoutingCallback() {

					@Override
					public void onError(IndoorsException indoorsException) {
						logger.error("calculation failed", indoorsException);
						smoother.animTo(new Coordinate2D((float) position.x, (float) position.y),
								position.z, duration);
						synchronized (routeLock) {
							routeInProgress = false;
							if (pendingPosition != null) {
								routeTo(pendingPosition, duration);
								routeOrigin = pendingPosition;
							}
							pendingPosition = null;
						}
					}

					@Override
					public void setRoute(ArrayList<Coordinate> positions) {
						CppVectorOfCoordinate2D cppvec = new CppVectorOfCoordinate2D();
						for (Coordinate c : positions) {
							// Route points arrive in building coordinates; the floor passed to the
							// smoother is the target's z, not each point's.
							cppvec.add(new Coordinate2D(c.x, c.y));
						}
						smoother.animTo(cppvec, position.z, duration);
						synchronized (routeLock) {
							routeInProgress = false;
							if (pendingPosition != null) {
								routeTo(pendingPosition, duration);
								routeOrigin = pendingPosition;
							}
							pendingPosition = null;
						}
					}
				});
		// The origin moves as soon as the request is issued, so the next request starts where this
		// one ends.
		routeOrigin = position;
	}

	@Override
	public void orientationUpdated(float orientation) {
		// Don't repaint canvas if orientation didn't change
		if (state.userOrientationDegrees == orientation) {
			return;
		}
		state.userOrientationDegrees = orientation;
		// Don't update the painter if we just updated it at an interval of at
		// least 0.1 seconds
		if (lastPainterUpdateMillis < (System.currentTimeMillis() - 100)) {
			lastPainterUpdateMillis = System.currentTimeMillis();
			surface.updatePainter();
		}
	}

	@Override
	public void changedFloor(int level, String reason) {
		synchronized (state) {
			// we need this information regardless of floor equality
			state.lastFloorLevelSelectedByLibrary = level;
			// The level has already been stored above, so it is kept even when no building is
			// loaded.
			if (state.building == null) {
				logger.error("lib wants to set floor but no map loaded");
				return;
			}
			// If you need to manually set the active map, you can use the code
			// below.
			// Be aware that you should handle lastFloorLevelSelectedByLibrary by
			// subclassing SurfaceState.
			if (state.autoSelect) {
				// With autoSelect the displayed floor follows the library; otherwise only
				// lastFloorLevelSelectedByLibrary changes.
				state.setFloor(state.building.getFloorByLevel(level));
				surface.updatePainter();
			}
		}
	}

	public void setHighlightEnteredZones(boolean highlightEnteredZones) {
		this.highlightEnteredZones = highlightEnteredZones;
	}

	@Override
	public void enteredZones(List<Zone> zones) {
		if (highlightEnteredZones) {
			// The library's list is stored as is; when highlighting is off, the existing list is
			// emptied in place instead.
			state.tempHighlightedZones = zones;
		} else {
			state.tempHighlightedZones.clear();
		}
	}

	@Override
	public void candidateSpread(ArrayList<Coordinate> candidates) {
		// did the points change concesrning
		// x and y and order?
		if (candidates.equals(state.debugCoordinates))
			return;
		// Storing the new list makes the next call with equal content return early without
		// repainting.
		state.debugCoordinates = candidates;
		surface.updatePainter();
	}

	public void setPositionPaused(boolean positionPaused) {
		this.positionPaused = positionPaused;
	}

	public void stopSmoothing() {
		smoother.stop();
	}

}
