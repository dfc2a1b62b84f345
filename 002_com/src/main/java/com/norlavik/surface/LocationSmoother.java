/*
 * Turns location-library callbacks into updates of the shared SurfaceState, smoothing each new
 * position over 2 seconds so the user marker glides rather than jumps. positionUpdated starts two
 * Scrollers: a linear one for the position and a default one for the accuracy. A background
 * SmoothingLoop thread, started by the constructor, steps both about 30 times a second, writes the
 * current values into the state and asks the surface to repaint. While idle the loop sleeps 5 s
 * until positionUpdated interrupts it. Other callbacks update the building, floor, zones,
 * orientation and debug coordinates, and stop ends the loop.
 */
package com.norlavik.surface;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default callback for location updates. Smoothes position updates over 2 seconds and notifies the surface.
 */
public class LocationSmoother extends IndoorsLocationAdapter {

	private final static Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Animates the x and y position together. accuracyScroller carries the accuracy in its x
	 * coordinate only.
	 */
	private Scroller xScroller;
	private Scroller accuracyScroller;

	private Thread smoothingThread;
	/**
	 * Volatile so that a stop call from another thread is seen by the loop. The loop still
	 * finishes its current sleep first, which can last up to 5 s.
	 */
	private volatile boolean running = true;

	private IndoorsSurface surface;
	private SurfaceState state;

	private boolean zoneHighlightEnabled = false;

	private boolean positionUpdatesPaused = false;

	private long lastRepaintTime = 0l;

	/**
	 * handles updates and smoothing these changes
	 */
	private class SmoothingLoop implements Runnable {

		@Override
		public void run() {
			while (running) {
				boolean finished = false;
				// Locks the same state object that positionUpdated and the other callbacks lock,
				// so a frame is never written halfway through a state change.
				synchronized (state) {
					// computeScrollOffset returns false once the animation has ended, so only the
					// position scroller decides whether a frame is written.
					finished = !xScroller.computeScrollOffset();
					// the finished state is taken from the position scroller
					accuracyScroller.computeScrollOffset();

					if (finished) {
						logger.debug("smoothing FINISHED");
					} else {
						Coordinate currentCoord = new Coordinate(
								xScroller.getCurrX(), xScroller.getCurrY(),
								state.lastFloorLevelSelectedByLibrary);
						state.userPositionX = currentCoord.x;
						state.userPositionY = currentCoord.y;
						state.accuracy = accuracyScroller.getCurrX();
						if (state.lockOnUserPosition)
							surface.checkUserPositionVisible();

						surface.updatePainter();
					}
				}
				try {
					// Waits 33 ms between frames while animating and 5 s while idle. The interrupt
					// in positionUpdated cuts the idle wait short.
					Thread.sleep(finished ? 5000 : (1000 / 30)); // 30fps
				} catch (InterruptedException ex) {
				}
			}
		}
	}

	public LocationSmoother(Context ctx, IndoorsSurface surface,
			SurfaceState state) {
		super();
		this.surface = surface;
		this.state = state;

		xScroller = new Scroller(ctx, new LinearInterpolator());
		accuracyScroller = new Scroller(ctx);

		smoothingThread = new Thread(new SmoothingLoop());
		smoothingThread.start();
	}

	@Override
	public void onError(IndoorsException ex) {
		if (ex.getErrorCode() != ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED)
			logger.error("client received error", ex);
		// else ignore
	}

	@Override
	public void buildingLoaded(Building building) {
		synchronized (state) {
			// MIN_VALUE matches no real floor. The next position therefore fails the same-floor
			// test in positionUpdated and is applied directly without smoothing.
			state.lastFloorLevelSelectedByLibrary = Integer.MIN_VALUE;
			state.setRoutingPath(null, false);
			state.setBuilding(building);
		}
		surface.updatePainter();

		// The zones are emptied at once and replaced asynchronously when the zone callback
		// delivers the building's list.
		state.zones = new ArrayList<Zone>();
		state.tempHighlightedZones.clear();
		state.permHighlightedZones.clear();

		// request the zones of the building
		IndoorsFactory.getInstance().getZones(building, new ZoneCallback() {

			@Override
			public void setZones(ArrayList<Zone> zones) {
				state.zones = zones;
			}
		});
	}

	@Override
	public void positionUpdated(Coordinate coord, int accuracy) {
		xScroller.abortAnimation();
		accuracyScroller.abortAnimation();

		synchronized (state) {
			// no valid position
			if (coord.x == Integer.MAX_VALUE || coord.y == Integer.MAX_VALUE) {
				state.userPositionX = Float.MAX_VALUE;
				state.userPositionY = Float.MAX_VALUE;
				return;
			}

			if (!positionUpdatesPaused) {
				// align position to routing path
				if (state.getPathSnapper() != null) {
					Coordinate newCoord = state.getPathSnapper().snap(
							coord);
					if (newCoord != coord)
						logger.debug("snapped position to route");
					coord = newCoord;
				}

				// Smoothing needs a previous position on the same floor. A first fix, a fix after
				// an invalid one or a floor change jumps straight to the new coordinate.
				if (Float.MAX_VALUE != state.userPositionX
						&& Float.MAX_VALUE != state.userPositionY
						&& coord.z == state.lastFloorLevelSelectedByLibrary) {
					// The animation starts from the position the loop last wrote into the state.
					int locX = (int) state.userPositionX;
					int locY = (int) state.userPositionY;
					int oldAccuracy = state.accuracy;

					synchronized (state) {
						if (!xScroller.isFinished()) {
							xScroller.forceFinished(true);
							locX = xScroller.getCurrX();
							accuracyScroller.forceFinished(true);
							locY = xScroller.getCurrY();
						}
					}
					surface.updatePainter();

					// startScroll takes deltas, not targets. For example, moving from (100,200) to
					// (160,180) gives dx 60 and dy -20 over 2000 ms.
					xScroller.startScroll(locX, locY, coord.x - locX, coord.y
							- locY, 2000);
					accuracyScroller.startScroll(oldAccuracy, 0, accuracy
							- oldAccuracy, 0, 2000);
					// Wakes the loop from its 5 s idle sleep so the animation starts within one
					// frame.
					smoothingThread.interrupt();

					state.lastFloorLevelSelectedByLibrary = coord.z;
				} else {
					logger.debug("Skipped smoothing on initial value.");
					state.userPositionX = coord.x;
					state.userPositionY = coord.y;
					state.lastFloorLevelSelectedByLibrary = coord.z;
					state.accuracy = accuracy;
					if (state.lockOnUserPosition)
						surface.checkUserPositionVisible();
					surface.updatePainter();
				}
			}
		}
	}

	@Override
	public void orientationUpdated(float newOrientation) {
		if (state.userOrientationDegrees == newOrientation)
			return;

		state.userOrientationDegrees = newOrientation;
		// we're refreshing at most every 100 ms
		if (lastRepaintTime < (System.currentTimeMillis()-100)) {
			lastRepaintTime = System.currentTimeMillis();
			surface.updatePainter();
		}
	}

	@Override
	public void changedFloor(int floor, String floorPlan) {
		synchronized (state) {
			state.lastFloorLevelSelectedByLibrary = floor;
			if (state.building != null) {
				// The library's floor level is always recorded, but the displayed floor only
				// follows it while automatic selection is on.
				if (state.autoSelect) {
					state.setFloor(state.building
							.getFloorByLevel(floor));
					surface.updatePainter();
				}
		    }			
			else
				logger.error("lib wants to set floor but no map loaded");
		}
	}

	@Override
	public void enteredZones(List<Zone> zones) {
		// Entered zones replace the temporary highlights only when highlighting is enabled;
		// otherwise the existing list is emptied.
		if (zoneHighlightEnabled)
			state.tempHighlightedZones = zones;
		else
			state.tempHighlightedZones.clear();
	}

	@Override
	public void candidateSpread(ArrayList<Coordinate> coords) {
		// Skips the repaint when the candidate list has the same contents as the one already
		// shown.
		if (coords.equals(state.debugCoordinates))
			return;

		state.debugCoordinates = coords;
		surface.updatePainter();
	}

	/**
	 * signals the next zone update, whether zones will be highlighted on change
	 */
	public void setZoneHighlightEnabled(boolean zoneHighlightEnabled) {
		this.zoneHighlightEnabled = zoneHighlightEnabled;
	}

	/**
	 * @param positionUpdatesPaused
	 *            set if new positions should be considered or not
	 */
	public void setPositionUpdatesPaused(boolean positionUpdatesPaused) {
		this.positionUpdatesPaused = positionUpdatesPaused;
	}

	/**
	 * stops the smoothing thread
	 */
	public void stop() {
		this.running = false;
	}
}
