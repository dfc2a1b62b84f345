package com.norlavik.surface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.callbacks.ZoneCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.locator.Coordinate2D;
import com.norlavik.locator.FrontendPositionSmoother;
import com.norlavik.locator.IFrontendPositionReceiver;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.SurfaceState;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceLocationListener extends IndoorsLocationAdapter
{
	private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
	private SurfaceState state;
	private IndoorsSurface surface;

	// Position smoothing only. !!! does not include snapping to route !!!
	private FrontendPositionSmoother smoother;
	private boolean positionPaused = false;
	
	private long lastRepaintTime = 0;

	private boolean zoneHighlighting;

    private class PositionReceiver extends IFrontendPositionReceiver {
    	Handler handler = new Handler(Looper.getMainLooper());

    	@Override
    	public void onStart() {
    		surface.updatePainter();
    	}
    	
    	@Override
    	public void onUpdate(Coordinate2D coord, int lastFloorLevelSelectedByLibrary, int accuracy) {
    		final float x = (float) coord.getX();
    		final float y = (float) coord.getY();
    		handler.post(new Runnable() { // ui thread
				@Override
				public void run() {
					synchronized (state) {
			    		state.userPositionX = x;
			    		state.userPositionY = y;
			    		
			    		state.lastFloorLevelSelectedByLibrary = lastFloorLevelSelectedByLibrary;
			    		state.accuracy = accuracy;
			    		
			    		// keep user position visible, if locked
			    		if(state.lockOnUserPosition) {
			    			surface.checkUserPositionVisible();
			    		}
			    		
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
    PositionReceiver positionReceiver;
    
	public SurfaceLocationListener(Context context, IndoorsSurface surface, SurfaceState state) {
		this.surface = surface;
		this.state = state;
		this.positionReceiver = new PositionReceiver();
		smoother = new FrontendPositionSmoother(positionReceiver);
	}

	/**
	 * Receive error message from the library
	 * @param exception indicates the problem
	 */
	@Override
	public void onError(IndoorsException exception) {
		if(exception.getErrorCode() != ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED) {
			logger.error("client received error", exception);
		}
	}

	/**
	 * Loaded a building model.
	 * @param building the model
	 */
	@Override
	public void buildingLoaded(Building building)
	{
		// reset everything that belongs to a specific map
		synchronized (state) {
			state.reset();
			state.lastFloorLevelSelectedByLibrary = Integer.MIN_VALUE;
			state.setRoutingPath(null, false);
			state.setBuilding(building);
		}
		surface.updatePainter();
		
		// get zone information
		state.zones = new ArrayList<Zone>();
		state.tempHighlightedZones.clear();
		state.permHighlightedZones.clear();
		IndoorsFactory.getInstance().getZones(building, new ZoneCallback() {
			@Override
			public void setZones(ArrayList<Zone> zones) {
				state.zones = zones;
			}
		});
	}

	/**
	 * The location of the user has been updated
	 * @param coordinate the position of the user
	 * @param animationTime passed on to the position smoother
	 */
	@Override
	public void positionUpdated(Coordinate coordinate, int animationTime)
	{
		// check for bad position
		if ((coordinate.x == Integer.MAX_VALUE) || (coordinate.y == Integer.MAX_VALUE)) {
			synchronized (state) {
				// set position to max value to mark it as invalid
				state.userPositionX = Float.MAX_VALUE;
				state.userPositionY = Float.MAX_VALUE;
				state.actUserPositionX = Float.MAX_VALUE;
				state.actUserPositionY = Float.MAX_VALUE;
			}
			return;
		}

		if (!positionPaused) {
			synchronized (state) {				
				if (state.getPathSnapper() != null) {
					Coordinate snapped = state.getPathSnapper().snap(coordinate);
					if(snapped != coordinate) {
						logger.debug("snapped position to route");
					}
					coordinate = snapped;
				}
				state.actUserPositionX = coordinate.x;
				state.actUserPositionY = coordinate.y;
			}

			smoother.animTo(new Coordinate2D(coordinate.x,coordinate.y), coordinate.z, animationTime);
		}
	}

	/**
	 * The direction the device is currently pointing.
	 * @param userOrientationDegrees the orientation in degrees
	 */
	@Override
	public void orientationUpdated(float userOrientationDegrees)
	{
		if (state.userOrientationDegrees == userOrientationDegrees) return;

		state.userOrientationDegrees = userOrientationDegrees;

		// Repaint maximum every 100 ms
		if (lastRepaintTime < System.currentTimeMillis() - 100) {
			lastRepaintTime = System.currentTimeMillis();
			surface.updatePainter();
		}
	}

	/**
	 * Select the own floor, if not done manually
	 * @param floorLevel the floor level selected by the library
	 * @param floorName not used
	 */
	@Override
	public void changedFloor(int floorLevel, String floorName)
	{
		synchronized (state) {
			state.lastFloorLevelSelectedByLibrary = floorLevel;
			if (state.building == null) {
				logger.error("lib wants to set floor but no map loaded");
				return;
			}
			if (state.autoSelect) {
				state.setFloor(state.building.getFloorByLevel(floorLevel));
				surface.updatePainter();
			}
		}
	}

	public void setZoneHighlighting(boolean zoneHighlighting) {
		this.zoneHighlighting = zoneHighlighting;
	}
	@Override
	public void enteredZones(List<Zone> zones) {
		if(zoneHighlighting) {
			state.tempHighlightedZones = zones;
		}
		else {
			state.tempHighlightedZones.clear(); // don't highlight any zone
		}
	}

	@Override
	public void candidateSpread(ArrayList<Coordinate> debugCoordinates) {
		if(debugCoordinates.equals(state.debugCoordinates)) return;
		state.debugCoordinates = debugCoordinates;
		surface.updatePainter();
	}

	public void setPositionPaused(boolean paused) {
		positionPaused = paused;
	}

	public void stopSmoothing() {
		smoother.stop();
	}
}
