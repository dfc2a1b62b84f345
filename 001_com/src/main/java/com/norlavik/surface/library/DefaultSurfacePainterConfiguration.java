/*
 * Builds a SurfacePainterConfiguration with a default PaintConfiguration for each painting role
 * and a default marker bitmap. getConfiguration creates each paint setting, fills in
 * anti-aliasing, color, style and any sizes, and then stores it on the result through the matching
 * setter. Sizes given in dp go through UnitConverter when the method runs, so the pixel values
 * depend on the display density at that moment. Each call builds new objects, so a caller can
 * change the result without touching other callers' configurations.
 */
package com.norlavik.surface.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norlavik.library.util.UnitConverter;
import com.norlavik.surface.library.SurfacePainterConfiguration.PaintConfiguration;

/**
 * Default configuration of all parameters of the surface painters.
 */
public class DefaultSurfacePainterConfiguration {
	/**
	 * @return a {@link SurfacePainterConfiguration} with all available configuration options set
	 * to their default value. Change any parameters you want to be different from the default.
	 */
	public static SurfacePainterConfiguration getConfiguration() {
		// Every setting below is attached to this one object. Callers receive it fully populated
		// and override only the roles they need.
		SurfacePainterConfiguration result = new SurfacePainterConfiguration();
		
		PaintConfiguration blackFillPaintConfiguration = new PaintConfiguration();
		blackFillPaintConfiguration.setAntiAlias(false);
		// Color.parseColor reads #AARRGGBB strings, so the leading ff makes this color fully
		// opaque.
		blackFillPaintConfiguration.setColor(Color.parseColor("#ff000000"));
		blackFillPaintConfiguration.setStyle(Paint.Style.FILL);
		result.setBlackFillPaintConfiguration(blackFillPaintConfiguration);
		
		PaintConfiguration debugTextPaintConfiguration = new PaintConfiguration();
		debugTextPaintConfiguration.setAntiAlias(true);
		debugTextPaintConfiguration.setStyle(Paint.Style.STROKE);
		debugTextPaintConfiguration.setColor(Color.parseColor("#ffff0000"));
		// The text size is given in dp and converted to pixels, so text keeps the same physical
		// size across screen densities.
		debugTextPaintConfiguration.setTextSize(UnitConverter.convertDpToPixel(16));
		result.setDebugTextPaintConfiguration(debugTextPaintConfiguration);
		
		PaintConfiguration largeCircleOutlinePaintConfiguration = new PaintConfiguration();
		largeCircleOutlinePaintConfiguration.setColor(Color.parseColor("#ff000000"));
		largeCircleOutlinePaintConfiguration.setAntiAlias(true);
		largeCircleOutlinePaintConfiguration.setStyle(Paint.Style.STROKE);
		result.setLargeCircleOutlinePaintConfiguration(largeCircleOutlinePaintConfiguration);
		
		PaintConfiguration noTilePaintConfiguration = new PaintConfiguration();
		noTilePaintConfiguration.setColor(Color.parseColor("#ffffffff"));
		noTilePaintConfiguration.setAntiAlias(false);
		noTilePaintConfiguration.setStyle(Paint.Style.FILL);
		result.setNoTilePaintConfiguration(noTilePaintConfiguration);
		
		PaintConfiguration routingPathPaintConfiguration = new PaintConfiguration();
		routingPathPaintConfiguration.setAntiAlias(true);
		routingPathPaintConfiguration.setStyle(Paint.Style.FILL);
		routingPathPaintConfiguration.setColor(Color.parseColor("#ff0000ff"));
		// The 4 dp width is converted to pixels here, so on a density-2 display it becomes 8 px.
		routingPathPaintConfiguration.setStrokeWidth(UnitConverter.convertDpToPixel(4));
		result.setRoutingPathPaintConfiguration(routingPathPaintConfiguration);
		
		PaintConfiguration solidFillPaintConfiguration = new PaintConfiguration();
		solidFillPaintConfiguration.setAntiAlias(true);
		solidFillPaintConfiguration.setColor(Color.parseColor("#ff03abb4"));
		solidFillPaintConfiguration.setStyle(Paint.Style.FILL);
		result.setSolidFillPaintConfiguration(solidFillPaintConfiguration);
		
		PaintConfiguration solidRedFillPaintConfiguration = new PaintConfiguration();
		solidRedFillPaintConfiguration.setAntiAlias(false);
		solidRedFillPaintConfiguration.setColor(Color.parseColor("#ffff0000"));
		solidRedFillPaintConfiguration.setStyle(Paint.Style.FILL);
		result.setSolidRedFillPaintConfiguration(solidRedFillPaintConfiguration);
		
		PaintConfiguration userPositionCircleInlinePaintConfiguration = new PaintConfiguration();
		// The alpha byte 0x50 (80 of 255) makes this fill about 31% opaque, so whatever is drawn
		// underneath stays visible.
		userPositionCircleInlinePaintConfiguration.setColor(Color.parseColor("#5003abb4"));
		userPositionCircleInlinePaintConfiguration.setStyle(Paint.Style.FILL);
		userPositionCircleInlinePaintConfiguration.setAntiAlias(true);
		result.setUserPositionCircleInlinePaintConfiguration(userPositionCircleInlinePaintConfiguration);
		
		PaintConfiguration zoneNamePaintConfiguration = new PaintConfiguration();
		// This uses the six-digit #RRGGBB form, which parseColor treats as fully opaque, so it
		// matches the eight-digit black used above.
		zoneNamePaintConfiguration.setColor(Color.parseColor("#000000"));
		zoneNamePaintConfiguration.setAntiAlias(true);
		zoneNamePaintConfiguration.setStyle(Paint.Style.STROKE);
		// The cast to int drops any fractional pixels. For example, 480 dp at a density of 1.5
		// gives 720.0 and stays 720, but a fractional product is truncated.
		zoneNamePaintConfiguration.setDimensionPixelSize((int) UnitConverter.convertDpToPixel(480));
		// The text size keeps the unrounded float, so it can differ slightly from the truncated
		// dimension set on the line above.
		zoneNamePaintConfiguration.setTextSize(UnitConverter.convertDpToPixel(480));
		result.setZoneNamePaintConfiguration(zoneNamePaintConfiguration);
		
		PaintConfiguration zonePaintFramePaintConfiguration = new PaintConfiguration();
		zonePaintFramePaintConfiguration.setColor(Color.parseColor("#FFFF0000"));
		zonePaintFramePaintConfiguration.setAntiAlias(true);
		zonePaintFramePaintConfiguration.setStyle(Paint.Style.STROKE);
		zonePaintFramePaintConfiguration.setStrokeCap(Paint.Cap.ROUND);
		zonePaintFramePaintConfiguration.setStrokeJoin(Paint.Join.ROUND);
		// The pixel size is truncated to int in the same way as the zone name's dimension.
		zonePaintFramePaintConfiguration.setDimensionPixelSize((int) UnitConverter.convertDpToPixel(36));
		result.setZonePaintFramePaintConfiguration(zonePaintFramePaintConfiguration);
		
		PaintConfiguration zonePaintInnerPaintConfiguration = new PaintConfiguration();
		zonePaintInnerPaintConfiguration.setAntiAlias(true);
		zonePaintInnerPaintConfiguration.setColor(Color.parseColor("#A0FF0000"));
		zonePaintInnerPaintConfiguration.setStyle(Paint.Style.FILL);
		result.setZonePaintInnerPaintConfiguration(zonePaintInnerPaintConfiguration);
		
		// A single bitmap instance is used for both the arrow and the point, so drawing on it
		// later would change both markers.
		Bitmap defaultNavigationBitmap = createCircleBitmap();
		result.setNavigationArrow(defaultNavigationBitmap);
		result.setNavigationPoint(defaultNavigationBitmap);
		
		return result;
	}
	/**
	 * Draws a filled circle that spans the whole bitmap and returns it as the default marker
	 * image.
	 */
	private static Bitmap createCircleBitmap() {
		// A new ARGB_8888 bitmap starts fully transparent, so only the circle's pixels become
		// visible.
		Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#005F6B"));
		paint.setAntiAlias(true);

		// The center is (25, 25) and the radius is 25, so the circle touches all four edges of the
		// 50×50 bitmap.
		canvas.drawCircle(50f / 2, 50f / 2, 50f / 2, paint);

		return bitmap;
	}
}
