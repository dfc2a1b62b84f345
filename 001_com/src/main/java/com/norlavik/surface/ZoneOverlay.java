/*
 * Fills, outlines and labels zones that lie on the displayed floor. It draws every zone when
 * `paintAllZones` is set, otherwise only the temporary and permanent highlight lists. Each zone
 * becomes a closed path through its points in canvas coordinates, with its name centred on the
 * average of those points. Frame width and text size come from the configuration and are scaled by
 * the zoom on every draw.
 */
package com.norlavik.surface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.Collection;
import java.util.List;

public class ZoneOverlay implements IndoorsSurfaceOverlay {

	private final Paint zoneFillPaint;
	private final Paint zoneFramePaint;
	private final Paint zoneNamePaint;

	/**
	 * Both sizes are read from the configuration in `initialize`, then converted with zoom and mm
	 * per pixel each time a zone is drawn.
	 */
	public int zoneNameTextSize;
	public int zoneFrameWidth;

	public ZoneOverlay() {
		zoneFillPaint = new Paint();
		zoneFramePaint = new Paint();
		zoneNamePaint = new Paint();
	}

	@Override
	public void initialize(SurfacePainterConfiguration surfacePainterConfiguration) {
		surfacePainterConfiguration.getZonePaintInnerPaintConfiguration().applyTo(zoneFillPaint);
		SurfacePainterConfiguration.PaintConfiguration zonePaintFramePaintConfiguration = surfacePainterConfiguration.getZonePaintFramePaintConfiguration();
		zonePaintFramePaintConfiguration.applyTo(zoneFramePaint);
		zoneFrameWidth = zonePaintFramePaintConfiguration.getDimensionPixelSize();
		SurfacePainterConfiguration.PaintConfiguration zoneNamePaintConfiguration = surfacePainterConfiguration.getZoneNamePaintConfiguration();
		zoneNamePaintConfiguration.applyTo(zoneNamePaint);
		zoneNameTextSize = zoneNamePaintConfiguration.getDimensionPixelSize();
	}

	@Override
	public void paint(Canvas canvas, SurfaceState state) {
		// `state.zones` stays empty until the asynchronous zone fetch has answered.
		if (state.paintAllZones) {
			// no need for permanent highlights as all are drawn anyway
			drawZones(canvas, state, state.zones);
		} else {
			if (state.tempHighlightedZones != null
					&& state.tempHighlightedZones.size() > 0) {
				drawZones(canvas, state, state.tempHighlightedZones);
			}
			if (state.permHighlightedZones != null
					&& state.permHighlightedZones.size() > 0) {
				// A zone that is in both highlight lists is drawn twice.
				drawZones(canvas, state, state.permHighlightedZones);
			}
		}
	}

	private void drawZones(Canvas canvas, SurfaceState state, Collection<Zone> zones) {
		for (Zone z : zones) {
			drawZone(canvas, state, z);
		}
	}

	private void drawZone(Canvas canvas, SurfaceState state, Zone zone) {
		// Zones on other floors are skipped; this relies on `currentFloor` being set.
		if (zone.getFloorLevel() != state.currentFloor.getLevel())
			return;
		Path path = new Path();
		// `pts.get(0)` requires every zone to have at least one point.
		List<Coordinate> pts = zone.getZonePoints();
		IndoorsSurfaceOverlayUtil.CanvasCoordinate firstCanvasCoord =
				IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, pts.get(0));
		float cumulativeXPos = firstCanvasCoord.x;
		float cumulativeYPos = firstCanvasCoord.y;
		path.moveTo(firstCanvasCoord.x, firstCanvasCoord.y);
		for (int j = 1; j < pts.size(); j++) {
			IndoorsSurfaceOverlayUtil.CanvasCoordinate currentCanvasCoordinate =
					IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, pts.get(j));
			path.lineTo(currentCanvasCoordinate.x, currentCanvasCoordinate.y);
			cumulativeXPos += currentCanvasCoordinate.x;
			cumulativeYPos += currentCanvasCoordinate.y;
		}
		// The outline ends where it began.
		path.close();
		// The label goes at the mean of the vertices, not the area centroid. Corners (0,0),
		// (10,0), (10,10), (0,10) give (5,5), but extra vertices on one side pull the label toward
		// it.
		float averagePolygonX = cumulativeXPos / pts.size();
		float averagePolygonY = cumulativeYPos / pts.size();
		canvas.drawPath(path, zoneFillPaint);
		// The stroke width is recomputed for each zone so the frame keeps its building-scale
		// thickness at any zoom.
		zoneFramePaint.setStrokeWidth(IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(state, zoneFrameWidth));
		canvas.drawPath(path, zoneFramePaint);
		Rect r = new Rect();
		// Text size equals size times zoom divided by mm per pixel; for example 500 × 2 / 50 = 20
		// px.
		zoneNamePaint.setTextSize((float) (zoneNameTextSize * state.mapZoomFactor / state.currentTiles.getMmPerPixel()));
		zoneNamePaint.getTextBounds(zone.getName(), 0, zone.getName().length(), r);
		// Subtracting the text bounds' centre centres the name on the average point both
		// horizontally and vertically.
		canvas.drawText(zone.getName(), averagePolygonX
				- r.centerX(), averagePolygonY - r.centerY(), zoneNamePaint);
	}
	/**
	 * This overlay holds only paints, so there is nothing to release.
	 */
	@Override
	public void destroy() {

	}
}
