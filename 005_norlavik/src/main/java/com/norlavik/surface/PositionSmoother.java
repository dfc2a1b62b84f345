/*
 * Turns library position, accuracy, orientation, floor and zone callbacks into updates of a shared
 * SurfaceState and asks the surface to repaint. A new position on the floor already shown is not
 * applied at once: it starts two Scrollers that run from the current values to the new ones over
 * 2000 ms. A background loop created in the constructor steps those Scrollers and writes the
 * results into the state. Both the callbacks and the loop lock on the state object, so the painter
 * must read it under the same lock to see consistent values.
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
 * This class glues the library and the surface view together. It takes the positioning library's position
 * callbacks and smooths them to not let the user position jump around.
 */
public class PositionSmoother extends IndoorsLocationAdapter
{
    private static final Logger	logger				= LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());


	
	private IndoorsSurface		surface;
	/**
	 * Read by enteredZones to decide whether entered zones are stored for highlighting or cleared.
	 */
	private boolean				highlightZones		= false;

	/**
	 * While set, position updates are ignored.
	 */
	private boolean				paused				= false;

	/**
	 * Time of the last repaint caused by an orientation update; such repaints happen at most every 100 ms.
	 */
	private long				lastRepaintMillis	= 0;

	/** This controller is used for smoothing the position. */
	private Scroller			xScroller;
	/**
	 * Animates accuracy on its x axis only, with the Scroller's default easing, while the position
	 * Scroller is linear.
	 */
	private Scroller accuracyScroller;
	
	
	public void setHighlightZones(boolean highlightZones)
	{
		this.highlightZones = highlightZones;
	}

	private SurfaceState		state;

	private Thread				smoothingThread;

	/**
	 * Volatile because stop() writes it from another thread; the loop only sees the change after
	 * its current sleep, up to 5000 ms when idle.
	 */
	private volatile boolean	running				= true;

	/**
	 * This is our smoothing loop.
	 * 
	 */
	private class SmoothingLoop implements Runnable
	{
		@Override
		public void run()
		{
			while (running)
			{
				boolean finished = true;
				synchronized (state)
				{
					// The position Scroller alone decides whether a frame is painted; the accuracy
					// Scroller is only advanced alongside it.
					finished = !xScroller.computeScrollOffset();
					accuracyScroller.computeScrollOffset();
					if (finished)
						logger.debug("smoothing FINISHED");
					if (!finished)
					{
						// For a move from (100,200) to (160,260), the linear Scroller gives
						// (130,230) after 1000 of the 2000 ms.
						Coordinate smoothing = new Coordinate((int) xScroller.getCurrX(), (int) xScroller.getCurrY(), (int) state.lastFloorLevelSelectedByLibrary);
						state.userPositionX = smoothing.x;
						state.userPositionY = smoothing.y;
						
						state.accuracy = accuracyScroller.getCurrX();
						
						if (state.lockOnUserPosition)
						{
							surface.checkUserPositionVisible();
						}

						surface.updatePainter();
					}
				}
				try
				{
					// About 30 frames per second while animating, otherwise a long idle sleep that
					// positionUpdated cuts short with interrupt(); the swallowed exception lets
					// the loop go straight on to the next frame.
					Thread.sleep((finished ? 5000 : 33));
				}
				catch (InterruptedException interrupted)
				{
					// empty on purpose
				}
			}
		}
	}

	public PositionSmoother(Context context, IndoorsSurface surface, SurfaceState state)
	{
		this.surface = surface;
		this.state = state;
		xScroller = new Scroller(context, new LinearInterpolator());
		accuracyScroller = new Scroller(context);
		smoothingThread = new Thread(new SmoothingLoop());
		smoothingThread.start();
	}

	@Override
	public void onError(IndoorsException exception)
	{
		if (exception.getErrorCode() != ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED)
			logger.error("client received error", exception);
	}

	@Override
	public void buildingLoaded(Building building)
	{
		synchronized (state)
		{
			state.reset();
			// MIN_VALUE matches no real floor, so the first position in the new building is
			// applied without smoothing.
			state.lastFloorLevelSelectedByLibrary = Integer.MIN_VALUE;
			state.setRoutingPath(null, false);
			state.setBuilding(building);
		}

		surface.updatePainter();
		// Zones start empty and are filled when the library answers through the callback below.
		state.zones = new ArrayList<>();
		state.tempHighlightedZones.clear();
		state.permHighlightedZones.clear();

		IndoorsFactory.getInstance().getZones(building, new ZoneCallback()
		{
			@Override
			public void setZones(ArrayList<Zone> zones)
			{
				state.zones = zones;

			}
		});
	}

	

	@Override
	public void positionUpdated(Coordinate loc, int accuracy)
	{
		xScroller.abortAnimation();
		accuracyScroller.abortAnimation();

		synchronized (state)
		{
			// MAX_VALUE marks an unknown position; storing Float.MAX_VALUE hides the user marker
			// and makes the next valid fix jump instead of animating.
			if (loc.x == Integer.MAX_VALUE || loc.y == Integer.MAX_VALUE)
			{
				state.userPositionX = Float.MAX_VALUE;
				state.userPositionY = Float.MAX_VALUE;
				return;
			}

			if (paused)
			{
				return;
			}

			if (state.getPathSnapper() != null)
			{
				Coordinate snapped = state.getPathSnapper().snap(loc);
				if (snapped != loc)
				{
					logger.debug("snapped position to route");
				}
				loc = snapped;
			}

			// Smoothing needs a known previous position on the same floor; a floor change or first
			// fix takes the else branch and jumps.
			if (Float.MAX_VALUE != state.userPositionX && Float.MAX_VALUE != state.userPositionY && loc.z == state.lastFloorLevelSelectedByLibrary)
			{

				int startPosX = (int) state.userPositionX;
				int startPosY = (int) state.userPositionY;
				int startAccuracy = state.accuracy;

				synchronized (state)
				{
					if (!xScroller.isFinished())
					{

						xScroller.forceFinished(true);
						startPosX = xScroller.getCurrX();

						accuracyScroller.forceFinished(true);
						startPosY = xScroller.getCurrY();
					}
				}
				surface.updatePainter();
				xScroller.startScroll(startPosX, startPosY, loc.x - startPosX, loc.y - startPosY, 2000);

				accuracyScroller.startScroll(startAccuracy, 0, accuracy - startAccuracy, 0, 2000);

				// Wakes the loop from its 5000 ms idle sleep so the animation starts at once.
				smoothingThread.interrupt();

				state.lastFloorLevelSelectedByLibrary = loc.z;
			}
			else
			{
				logger.debug("Skipped smoothing on initial value.");
				state.userPositionX = loc.x;
				state.userPositionY = loc.y;
				state.lastFloorLevelSelectedByLibrary = loc.z;
				state.accuracy = accuracy;

				if (state.lockOnUserPosition)
				{
					surface.checkUserPositionVisible();
				}

				surface.updatePainter();
			}
		}
	}

	@Override
	public void orientationUpdated(float degrees)
	{
		if(state.userOrientationDegrees == degrees){
			return;
		}
		
		state.userOrientationDegrees = degrees;
		// Throttles repaints to one per 100 ms; the angle is still stored, so the next repaint
		// shows the newest value.
		if (lastRepaintMillis < System.currentTimeMillis() - 100)
		{
			lastRepaintMillis = System.currentTimeMillis();

			surface.updatePainter();
		}

	}

	@Override
	public void changedFloor(int floorLevel, String buildingId)
	{
		
		synchronized (state)
		{
			// Stored before the building check, so the level is kept even when no map is loaded
			// yet.
			state.lastFloorLevelSelectedByLibrary = floorLevel;
			// we cannot do anything at this point
			if (state.building == null)
			{
				logger.error("lib wants to set floor but no map loaded");
				return;
			}

			// follow the library's floor only if automatic floor selection is on
			if (state.autoSelect)
			{
				state.setFloor(state.building.getFloorByLevel(floorLevel));
				surface.updatePainter();
			}
		}
	}

	/**
	 * Highlights the entered zones if zone highlighting is enabled.
	 */
	@Override
	public void enteredZones(List<Zone> zones)
	{
		if (highlightZones)
		{
			// Stores the caller's list itself, not a copy.
			state.tempHighlightedZones = zones;
		}
		else
		{
			state.tempHighlightedZones.clear();
		}
	}

	@Override
	public void candidateSpread(ArrayList<Coordinate> coordinates)
	{
		// List equality compares elements, so an unchanged spread causes no repaint.
		if (coordinates.equals(state.debugCoordinates))
		{
			// ignore
			return;
		}

		state.debugCoordinates = coordinates;
		surface.updatePainter();
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public void stop()
	{
		running = false;
	}
}
