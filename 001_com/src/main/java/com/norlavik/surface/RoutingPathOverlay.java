/*
 * Draws the route stored in the surface state as straight segments between consecutive
 * coordinates, and places the start and end marker bitmaps when those points lie on the floor
 * being shown. `initialize` must run before `paint`, because the markers and the line paint come
 * from the painter configuration. `destroy` recycles both bitmaps.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.List;

public class RoutingPathOverlay implements IndoorsSurfaceOverlay {

	// Height of the start/end marker, given in mm.
	@SuppressWarnings("unused")
	private final int markerSize = 2000;

	/**
	 * Both markers are set in `initialize`; unless both are non-null, no marker is drawn at all.
	 */
	private Bitmap startMarker;
	private Bitmap endMarker;

	private Matrix transform;

	private final Paint routePaint;

	public RoutingPathOverlay() {
		this.transform = new Matrix();
		this.routePaint = new Paint();
	}

	@Override
	public void initialize(SurfacePainterConfiguration surfacePainterConfiguration) {
		this.startMarker = surfacePainterConfiguration.getRoutingStart();
		this.endMarker = surfacePainterConfiguration.getRoutingEnd();
		surfacePainterConfiguration.getRoutingPathPaintConfiguration().applyTo(routePaint);

	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		List<Coordinate> routingPath = state.getRoutingPath();
		// no route to paint
		if (routingPath == null)
			return;

		// The loop starts at 1 so each pass pairs point i with point i-1. A path with fewer than
		// two points draws neither lines nor markers.
		for (int i = 1; i < routingPath.size(); i++) {
			Coordinate currentCoordinate = routingPath.get(i);
			Coordinate previousCoordinate = routingPath.get(i - 1);

			int currentFloorLevel = state.currentFloor.getLevel();
			// A segment is drawn only when both of its ends are on the displayed floor, so
			// segments that change floor are skipped.
			if (currentFloorLevel == currentCoordinate.z
					&& currentFloorLevel == previousCoordinate.z) {
				IndoorsSurfaceOverlayUtil.CanvasCoordinate currentCanvasCoordinate =
						IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
						currentCoordinate);
				IndoorsSurfaceOverlayUtil.CanvasCoordinate previousCanvasCoordinate =
						IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
						previousCoordinate);
				canvas.drawLine(previousCanvasCoordinate.x,
						previousCanvasCoordinate.y,
						currentCanvasCoordinate.x,
						currentCanvasCoordinate.y, routePaint);
			}
			if (startMarker != null && endMarker != null) {
				// Markers are handled on the first and last segment. For a two-point path, i == 1
				// is also the last index, so both markers are handled in that single pass.
				if (i == 1 || i == routingPath.size() - 1) {
					// Adding start/destination image to routepaint
					IndoorsSurfaceOverlayUtil.CanvasCoordinate coordinateForAttentionBitmap =
							IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
									routingPath.get(i == 1 ? 0 : routingPath.size() - 1));
					// Marker height in canvas pixels is 2000 mm divided by mm per pixel, times the
					// zoom; for example 2000 / 50 = 40 px at zoom 1 and 80 px at zoom 2.
					float drawingSize = (float) ((2000.0 / state.currentTiles
							.getMmPerPixel()) * state.mapZoomFactor);
					// The start marker's width-to-height ratio also sizes the end marker.
					float bitmapFactor = (float) ((float)startMarker.getWidth() / (float)startMarker.getHeight());
					float absWidth = drawingSize * bitmapFactor;
					// The rectangle's bottom centre sits on the point, so the marker stands above
					// the coordinate.
					RectF targetRect = new RectF(coordinateForAttentionBitmap.x
							- absWidth / 2, coordinateForAttentionBitmap.y
							- drawingSize,
							coordinateForAttentionBitmap.x + absWidth / 2,
							coordinateForAttentionBitmap.y);
					if (state.currentFloor.getLevel() == routingPath
							.get(0).z
							&& i == 1 && startMarker != null) {
						// Starting point is on current level
						canvas.drawBitmap(startMarker, null, targetRect, null);
					}
					if (state.currentFloor.getLevel() == state.getRoutingPath()
							.get(routingPath.size() - 1).z
							&& i == routingPath.size() - 1
							&& endMarker != null) {
						// Destination point is on current level
						IndoorsSurfaceOverlayUtil.CanvasCoordinate endCanvasCoordinate =
								IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
										routingPath.get(routingPath.size() - 1));
						// For a two-point path the rectangle was built at point 0, so this shifts
						// it to the end point. When i is a later last index the shift is zero.
						targetRect.offset(endCanvasCoordinate.x - coordinateForAttentionBitmap.x,
								endCanvasCoordinate.y - coordinateForAttentionBitmap.y);
						canvas.drawBitmap(endMarker, null, targetRect, null);
					}
				}
			}
		}
	}

	/**
	 * After this the bitmaps are recycled, so the overlay must not paint again once removed.
	 */
	@Override
	public void destroy() {
		// The default configuration supplies no markers.
		if (startMarker != null)
			startMarker.recycle();
		if (endMarker != null)
			endMarker.recycle();
	}
}
