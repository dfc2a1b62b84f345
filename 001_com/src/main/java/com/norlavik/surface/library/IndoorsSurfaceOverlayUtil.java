/*
 * Converts building coordinates in millimetres into canvas pixels for overlays, using the state's
 * current tile scale, zoom factor and map offset. Relative conversions give a length on screen,
 * and absolute ones add the map origin.
 */
package com.norlavik.surface.library;

import com.norlavik.shared.Coordinate;

public final class IndoorsSurfaceOverlayUtil {
	private IndoorsSurfaceOverlayUtil() { throw new RuntimeException("do not instantiate this class"); };
	
	public static class CanvasCoordinate {
		public float x;
		public float y;
	}
	
	/**
	 * converts a coordinate into canvas absolute position with the canvas origin as reference
	 * @param state
	 * @param bX
	 * @param bY
	 * @return
	 */
	public static CanvasCoordinate buildingCoordinateToCanvasAbsolute(SurfaceState state, float bX, float bY) {
		CanvasCoordinate result = new CanvasCoordinate();
		result.x = buildingDistanceToCanvasAbsolute(state, bX, state.getMapX());
		result.y = buildingDistanceToCanvasAbsolute(state, bY, state.getMapY());
		return result;
	}
	
	public static CanvasCoordinate buildingCoordinateToCanvasAbsolute(SurfaceState state, Coordinate point) {
		return buildingCoordinateToCanvasAbsolute(state, point.x, point.y);
	}
	
	/**
	 * Divides by the millimetres per screen pixel at this zoom: with 20 mm per tile pixel and zoom
	 * 2, 1000 mm becomes 1000 / 10 = 100 px.
	 */
	public static float buildingDistanceToCanvasRelative(SurfaceState state, float buildingDistance) {
		return (float) (buildingDistance /(state.currentTiles.getMmPerPixel()/state.mapZoomFactor));
	}
	
	public static float buildingDistanceToCanvasAbsolute(SurfaceState state, float bDistance, float canvasRelPos) {
		return buildingDistanceToCanvasRelative(state, bDistance) + canvasRelPos;
	}
}
