/*
 * When the state has debug enabled, draws three text lines near the bottom-left of the canvas.
 * They report the map offset, building, floor levels, tile resolution, zoom, visible tile count,
 * auto-select flag and user orientation. The text style is copied once in initialize from the
 * painter configuration's debug text settings. After that, paint reads only the state it is given.
 */
package com.norlavik.surface;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavik.library.model.TileKey;
import com.norlavik.library.util.UnitConverter;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.text.DecimalFormat;

public class DebugInfoOverlay implements IndoorsSurfaceOverlay {

	/**
	 * Pixel spacing derived from 10 dp. The three lines sit 5, 3 and 1 paddings above a fixed
	 * 90-pixel offset from the bottom, so consecutive lines are two paddings apart.
	 */
	private static final int padding = (int) UnitConverter
			.convertDpToPixel(10);

	private final Paint textPaint = new Paint();

	@Override
	public void initialize(SurfacePainterConfiguration paintConfiguration) {
		paintConfiguration.getDebugTextPaintConfiguration().applyTo(textPaint);
	}

	@Override
	public void paint(Canvas canvas, SurfaceState currentState) {
		if (!currentState.debugEnabled)
			return;

		// The tile count is rows times columns of the grid from getVisibleTiles(0). It is 0 while
		// no tiles are set or the grid is null.
		TileKey[][] visibleTiles = currentState.currentTiles != null ? currentState
				.getVisibleTiles(0) : null;
		int visibleCount = visibleTiles != null ? (visibleTiles.length * visibleTiles[0].length)
				: 0;
		int offset = 90;
		StringBuilder infoString = new StringBuilder();
		infoString.append("x:")
				.append((int) currentState.getMapX());
		infoString.append(";y:")
				.append((int) currentState.getMapY());
		infoString.append(";map:").append(
				currentState.building == null ? "auto"
						: currentState.building.getId() + "");
		infoString.append(";libfloorlvl:").append(
				currentState.lastFloorLevelSelectedByLibrary);

		// This first line is drawn highest. For example, with a surface height of 800 and a
		// padding of 10 px, the three lines land at y 660, 680 and 700.
		canvas.drawText(infoString.toString(), 20, currentState.surfaceHeight
				- offset - 5 * padding, textPaint);

		StringBuilder sb2 = new StringBuilder();
		sb2.append("floorlvl:").append(
				currentState.currentFloor != null ? currentState.currentFloor
						.getLevel() : null);
		sb2.append(";tile-size:").append(
				currentState.currentTiles != null ? currentState.currentTiles
						.getTileSize() : null);
		sb2.append(";mm/px:").append(
				currentState.currentTiles != null ? currentState.currentTiles
						.getMmPerPixel() : null);
		// Divides the resolution's mm per pixel by the zoom to get what one screen pixel covers.
		// For example, 20 mm/px at zoom 2 prints "10".
		sb2.append(";mm/pxReal:").append(
				currentState.currentTiles != null ? new DecimalFormat("#.##")
						.format(currentState.currentTiles.getMmPerPixel()
								/ currentState.mapZoomFactor) : null);

		canvas.drawText(sb2.toString(), 20, currentState.surfaceHeight
				- offset - 3 * padding, textPaint);

		StringBuilder sb3 = new StringBuilder();
		sb3.append("visible-tiles:").append(visibleCount);
		sb3.append(";zoomFactor:").append(
				new DecimalFormat("#.##").format(currentState.mapZoomFactor));
		sb3.append(";autoSelect:").append(currentState.autoSelect);
		sb3.append(";orientation:").append(
				new DecimalFormat("#.##")
						.format(currentState.userOrientationDegrees));

		canvas.drawText(sb3.toString(), 20, currentState.surfaceHeight - offset
				- padding, textPaint);
	}

	@Override
	public void destroy() {
	}
}
