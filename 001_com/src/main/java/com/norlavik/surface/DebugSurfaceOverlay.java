/*
 * Draws debug markers on the surface: each coordinate in surfaceState.debugCoordinates whose score
 * is below 200 gets a red circle and its rounded score as a label. initialize must run before
 * paint, because it sets up both paints from the painter configuration. Nothing is drawn unless
 * debug is enabled and a floor is shown that matches the level the library last selected.
 */
package com.norlavik.surface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.text.DecimalFormat;

public class DebugSurfaceOverlay implements IndoorsSurfaceOverlay {
	/**
	 * The "0" pattern prints scores with no fractional digits, so a score of 12.7 is shown as 13.
	 */
	private static final DecimalFormat scoreFormat = new DecimalFormat("0");

	private final Paint labelPaint = new Paint();
	private final Paint circlePaint = new Paint();

	@Override
	public void initialize(SurfacePainterConfiguration painterConfiguration) {
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(40f);
		painterConfiguration.getSolidRedFillPaintConfiguration().applyTo(circlePaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState surfaceState) {
		if (!surfaceState.debugEnabled) {
			return;
		}
		if (surfaceState.currentFloor == null) {
			return;
		}
		// Coordinates are not checked for their own floor, so the whole set is shown only while
		// the viewed floor is the one the library picked.
		if (surfaceState.lastFloorLevelSelectedByLibrary != surfaceState.currentFloor.getLevel()) {
			return;
		}
		for (Coordinate debugCoordinate : surfaceState.debugCoordinates) {
			IndoorsSurfaceOverlayUtil.CanvasCoordinate canvasCoordinate = IndoorsSurfaceOverlayUtil
					.buildingCoordinateToCanvasAbsolute(surfaceState, debugCoordinate);
			// A fixed building distance of 250 is converted to canvas pixels, so the circle size
			// follows the current zoom.
			int radius = (int) IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(
					surfaceState, 250f);
			// Scores of 200 or more are skipped entirely; the label starts at the circle's right
			// edge.
			if (debugCoordinate.score < 200) {
				canvas.drawCircle(canvasCoordinate.x, canvasCoordinate.y, radius, circlePaint);
				canvas.drawText(scoreFormat.format(debugCoordinate.score), canvasCoordinate.x
						+ radius, canvasCoordinate.y, labelPaint);
			}
		}
	}

	@Override
	public void destroy() {
		// nothing to clean up
	}
}
