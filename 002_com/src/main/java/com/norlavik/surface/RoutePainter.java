/*
 * Overlay that draws the state's routing path as straight segments on the displayed floor, with
 * start and end marker bitmaps at the path's first and last points. The markers and line style
 * come from the painter configuration in initialize. destroy recycles both bitmaps, so the overlay
 * must not paint after it.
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
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil.CanvasCoordinate;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.List;

/**
 * Draws the current route path.
 */
public class RoutePainter implements IndoorsSurfaceOverlay {

	/**
	 * The marker height in building millimetres, converted to screen pixels on every paint.
	 */
	private final int markerSizeMm = 2000;// mm

	private final Paint routePaint = new Paint();

	private Bitmap startMarker, endMarker;
	private Matrix matrix = new Matrix();

	@Override
	public void initialize(SurfacePainterConfiguration paintConfiguration) {
		this.startMarker = paintConfiguration.getRoutingStart();
		this.endMarker = paintConfiguration.getRoutingEnd();

		paintConfiguration.getRoutingPathPaintConfiguration()
				.applyTo(routePaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		List<Coordinate> routingPath = state.getRoutingPath();

		if (routingPath == null)
			return;

		Coordinate from, to;
		// Each pass handles the segment from point i-1 to point i, so a path with fewer than two
		// points draws nothing.
		for (int i = 1; i < routingPath.size(); i++) {
			from = routingPath.get(i - 1);
			to = routingPath.get(i);

			int currentFloorLevel = state.currentFloor.getLevel();
			// Only segments with both ends on the displayed floor are drawn, which leaves
			// floor-changing segments out.
			if (currentFloorLevel == to.z && currentFloorLevel == from.z) {
				CanvasCoordinate cTo = IndoorsSurfaceOverlayUtil
						.buildingCoordinateToCanvasAbsolute(state, to);
				CanvasCoordinate cFrom = IndoorsSurfaceOverlayUtil
						.buildingCoordinateToCanvasAbsolute(state, from);
				canvas.drawLine(cFrom.x, cFrom.y, cTo.x, cTo.y, routePaint);
			}			


			// Markers are handled only on the first and last segments. In a two-point path, i == 1
			// is both, so both markers come from that one pass.
			if (startMarker != null && endMarker != null && (i == 1 || i == routingPath.size()-1)) {
				CanvasCoordinate markerPosition = IndoorsSurfaceOverlayUtil
						.buildingCoordinateToCanvasAbsolute(state, routingPath.get(i == 1 ? 0 : routingPath.size()-1));

				// The marker height in pixels is 2000 / mmPerPixel * zoom. For example, 50 mm/px
				// at zoom 1.5 gives 60 px.
				float scale = (float) (markerSizeMm / state.currentTiles
						.getMmPerPixel() * state.mapZoomFactor);
				// The width follows the start marker's aspect ratio, and the end marker reuses the
				// same box.
				float widthDiff = startMarker.getWidth()
						/ (float) startMarker.getHeight();
				float markerWidth = scale * widthDiff;

				// The box is bottom-centred on the point, so the marker stands on the location.
				RectF rect = new RectF(markerPosition.x - markerWidth / 2, markerPosition.y
						- scale, markerPosition.x + markerWidth / 2,
						markerPosition.y);

				if (state.currentFloor.getLevel() == routingPath.get(0).z
						&& i == 1) {
					if (startMarker != null) {						
						canvas.drawBitmap(startMarker, null, rect, null);
					}
				}

				if (state.currentFloor.getLevel() == ((Coordinate) state.getRoutingPath()
						.get(routingPath.size() - 1)).z
						&& i == routingPath.size() - 1) {
					if (endMarker != null) {
						CanvasCoordinate endPosition = IndoorsSurfaceOverlayUtil
								.buildingCoordinateToCanvasAbsolute(state, routingPath.get(routingPath.size() - 1));
						// Moves the box from markerPosition to the last point. With a two-point
						// path, markerPosition is point 0 and the box shifts to point 1. Otherwise
						// the offset is zero.
						rect.offset(endPosition.x - markerPosition.x, endPosition.y - markerPosition.y);
						canvas.drawBitmap(endMarker, null, rect, null);
					}
				}				
			}
		}
	}

	@Override
	public void destroy() {
		if (startMarker != null)
			startMarker.recycle();
		if (endMarker != null)
			endMarker.recycle();
	}
}
