/*
 * Draws the user's position as an accuracy circle plus either an orientation arrow or a point
 * bitmap. Nothing is drawn unless the floor last reported by the library is the floor on display
 * and a position is known. `initialize` supplies the bitmaps and paints that `paint` relies on,
 * and `destroy` recycles the bitmaps.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPositionOverlay implements IndoorsSurfaceOverlay {

    private static final Logger logger = LoggerFactory
            .getLogger(new Object() {
            }.getClass().getEnclosingClass());
    private final Matrix transform;
    private Bitmap arrowBitmap;
    private Bitmap pointBitmap;
    private final Paint circleInlinePaint;
    private final Paint circleOutlinePaint;
    private final Paint navigationPaint;

    public final boolean showDebug = false;

    public UserPositionOverlay() {
        transform = new Matrix();
        circleInlinePaint = new Paint();
        circleOutlinePaint = new Paint();
        navigationPaint = new Paint();
    }

    @Override
    public void initialize(SurfacePainterConfiguration surfacePainterConfiguration) {
        this.arrowBitmap = surfacePainterConfiguration.getNavigationArrow();
        this.pointBitmap = surfacePainterConfiguration.getNavigationPoint();
        surfacePainterConfiguration.getUserPositionCircleInlinePaintConfiguration().applyTo(circleInlinePaint);
        surfacePainterConfiguration.getLargeCircleOutlinePaintConfiguration().applyTo(circleOutlinePaint);

    }

    @Override
    public void paint(Canvas canvas, SurfaceState state) {
        // After a building load this level is MIN_VALUE, so the user stays hidden until the
        // library reports a floor.
        if (state.currentFloor == null || state.lastFloorLevelSelectedByLibrary != state.currentFloor.getLevel()) {
            // if we're not on the correct floor, user's position
            // can not be displayed!
            return;
        }
        if ((state.userPositionX == Float.MAX_VALUE) || (state.userPositionY == Float.MAX_VALUE)) {
            // no known position, so nothing is drawn
            return;
        }
        // custom code to draw the marker at userposition
        IndoorsSurfaceOverlayUtil.CanvasCoordinate circleCenter = IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(state,
                state.userPositionX,
                state.userPositionY);

        // The radius is the accuracy value converted from building distance to canvas pixels, so
        // the circle grows and shrinks with zoom.
        float circleOuterRadius = IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(state, state.accuracy);
        // Scales the bitmaps so the point bitmap is 20 dp wide on screen. For example, a 40 px
        // bitmap with 20 dp = 60 px gives a factor of 1.5; the arrow uses the same factor.
        float resizeFactor = UnitConverter.convertDpToPixel(20) / pointBitmap.getWidth();
        // The same circle is drawn twice: first filled with the inline paint, then outlined.
        canvas.drawCircle(circleCenter.x, circleCenter.y, circleOuterRadius,
                circleInlinePaint);
        canvas.drawCircle(circleCenter.x, circleCenter.y, circleOuterRadius,
                circleOutlinePaint);
        // The arrow needs oriented mode and a real angle; NaN or `Float.MAX_VALUE` fall back to
        // the point bitmap.
        if (state.orientedNaviArrow && !Float.isNaN(state.userOrientationDegrees)
                && (Float.MAX_VALUE != state.userOrientationDegrees)) {
            // The pre-calls take effect in reverse order: the bitmap is centred on the origin,
            // rotated about its centre, scaled, then moved to the circle centre.
            transform.reset();
            transform.preTranslate(circleCenter.x, circleCenter.y);
            transform.preScale(resizeFactor, resizeFactor);
            transform.preRotate(state.userOrientationDegrees);
            // Integer halving drops the half pixel for odd sizes; a width of 41 shifts by -20.
            transform.preTranslate(-arrowBitmap.getWidth() / 2,
                    -arrowBitmap.getHeight() / 2);
            canvas.drawBitmap(arrowBitmap, transform, null);
        } else {
            transform.reset();
            transform.preTranslate(circleCenter.x, circleCenter.y);
            transform.preScale(resizeFactor, resizeFactor);
            transform.preTranslate(-pointBitmap.getWidth() / 2,
                    -pointBitmap.getHeight() / 2);
            canvas.drawBitmap(pointBitmap, transform, null);
        }

    }

    @Override
    public void destroy() {
        // Both bitmaps are dereferenced, so this requires `initialize` to have run.
        arrowBitmap.recycle();
        pointBitmap.recycle();
    }
}
