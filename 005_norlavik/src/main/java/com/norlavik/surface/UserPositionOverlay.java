/*
 * Draws the user marker over the map: an accuracy circle, filled and then outlined, with a
 * navigation arrow rotated to the user's heading or, without a usable heading, a navigation point.
 * It paints nothing unless a floor is shown, that floor's level equals the level last reported by
 * the library, and the position is not the Float.MAX_VALUE marker. Both bitmaps come from the
 * configuration in initialize, which must run before paint.
 */
package com.norlavik.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.norlavik.library.util.UnitConverter;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.IndoorsSurfaceOverlayUtil;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

/**
 * This overlay shows the user position with its accuracy circle. If an orientation is known and oriented arrows are enabled, a rotated navigation arrow is
 * drawn, else a navigation point.
 */
public class UserPositionOverlay implements IndoorsSurfaceOverlay
{
	private final Matrix	matrix	= new Matrix();

	private Bitmap			navigationArrow;
	private Bitmap			navigationPoint;
	private final Paint	userCirclePaint;
	private final Paint	outlinePaint;

	public UserPositionOverlay()
	{
		userCirclePaint = new Paint();
		outlinePaint = new Paint();
	}

	@Override
	public void initialize(SurfacePainterConfiguration configuration)
	{
		this.navigationArrow = configuration.getNavigationArrow();
		this.navigationPoint = configuration.getNavigationPoint();
		configuration.getUserPositionCircleInlinePaintConfiguration().applyTo(this.userCirclePaint);
		configuration.getLargeCircleOutlinePaintConfiguration().applyTo(this.outlinePaint);

	}

	@Override
	public void paint(final Canvas canvas, SurfaceState state)
	{
		if (state.currentFloor == null )
		{
			return;
		}
		
		if(state.lastFloorLevelSelectedByLibrary != state.currentFloor.getLevel()){
			return;
		}

		if (state.userPositionX == Float.MAX_VALUE || state.userPositionY == Float.MAX_VALUE)
		{
			return;
		}
		else
		{

			
			IndoorsSurfaceOverlayUtil.CanvasCoordinate absX = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state, state.userPositionX, state.userPositionY);
			float accuracyRelative = IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(state, state.accuracy);
			// Both bitmaps are scaled by the same factor, taken from the point's width so it shows
			// 20 dp wide; a 40 px point on a screen where 20 dp is 40 px gives a factor of 1.
			float scaleToScreenDensity = UnitConverter.convertDpToPixel(20) / this.navigationPoint.getWidth();

			canvas.drawCircle(absX.x, absX.y, accuracyRelative, userCirclePaint);

			canvas.drawCircle(absX.x, absX.y, accuracyRelative, outlinePaint);

			

			// NaN or Float.MAX_VALUE means no heading is known, so the point is drawn instead.
			if (state.orientedNaviArrow && !Float.isNaN(state.userOrientationDegrees) && Float.MAX_VALUE != state.userOrientationDegrees)
			{
				this.matrix.reset();
				this.matrix.preTranslate(absX.x, absX.y);
				this.matrix.preScale(scaleToScreenDensity, scaleToScreenDensity);
				this.matrix.preRotate(state.userOrientationDegrees);
				// Pre-operations act on the bitmap in reverse order: it is first centred on the
				// origin, then rotated, scaled and finally moved to the user position.
				this.matrix.preTranslate(-this.navigationArrow.getWidth() / 2, -this.navigationArrow.getHeight() / 2);
				canvas.drawBitmap(this.navigationArrow, this.matrix, null);
			}
			else
			{
				this.matrix.reset();
				this.matrix.preTranslate(absX.x, absX.y);
				this.matrix.preScale(scaleToScreenDensity, scaleToScreenDensity);
				this.matrix.preTranslate(-this.navigationPoint.getWidth() / 2, -this.navigationPoint.getHeight() / 2);
				canvas.drawBitmap(this.navigationPoint, this.matrix, null);
			}
		}

	}

	@Override
	public void destroy()
	{
		// The recycled bitmaps are those handed over by the configuration, so they must not be
		// drawn again after destroy.
		this.navigationArrow.recycle();
		this.navigationPoint.recycle();
	}

}
