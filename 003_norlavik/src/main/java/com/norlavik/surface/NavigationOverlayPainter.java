/*
 * Draws the user's position on the map canvas: an accuracy circle painted twice with two
 * configured paints, then an arrow rotated to the user's heading, or a plain point icon when no
 * heading is used. Both icons share one scale, so that the point bitmap's width comes out as 20
 * dp. initialize must run before paint, and destroy recycles the bitmaps, so paint must not run
 * after it.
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

public class NavigationOverlayPainter implements IndoorsSurfaceOverlay {
    private final Paint userPositionPaint = new Paint();
    private final Paint largeCirclePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private Bitmap navigationArrow;
    private Bitmap navigationPoint;

    @Override
    public void initialize(SurfacePainterConfiguration config) {
        navigationArrow = config.getNavigationArrow();
        navigationPoint = config.getNavigationPoint();

        config.getUserPositionCircleInlinePaintConfiguration().applyTo(userPositionPaint);

        config.getLargeCircleOutlinePaintConfiguration().applyTo(largeCirclePaint);
    }

    @Override
    public void destroy() {
        navigationArrow.recycle();
        navigationPoint.recycle();
    }

    @Override
    public void paint(Canvas canvas, SurfaceState surfaceState) {
        // Nothing is drawn when no floor is set, when the shown floor is not the one the library
        // selected, or when either position coordinate still holds the Float.MAX_VALUE marker for
        // an unknown value.
        if (surfaceState.currentFloor == null ||
                surfaceState.lastFloorLevelSelectedByLibrary != surfaceState.currentFloor.getLevel() ||
                surfaceState.userPositionX == Float.MAX_VALUE ||
                surfaceState.userPositionY == Float.MAX_VALUE) {
            return;
        }

        IndoorsSurfaceOverlayUtil.CanvasCoordinate userPosition =
                IndoorsSurfaceOverlayUtil.buildingCoordinateToCanvasAbsolute(surfaceState, surfaceState.userPositionX, surfaceState.userPositionY);

        // The radius is the accuracy, a building distance, converted to canvas length.
        float radius = IndoorsSurfaceOverlayUtil.buildingDistanceToCanvasRelative(surfaceState, surfaceState.accuracy);
        // The scale is derived from the point icon only, and the arrow reuses it. For example, if
        // 20 dp is 80 px and the point bitmap is 40 px wide, both icons are drawn at scale 2.
        float scale = UnitConverter.convertDpToPixel(20) / navigationPoint.getWidth();
        // Both circles share the same centre and radius; the second paint is drawn over the first.
        canvas.drawCircle(userPosition.x, userPosition.y, radius, userPositionPaint);
        canvas.drawCircle(userPosition.x, userPosition.y, radius, largeCirclePaint);
        // The arrow is used only when oriented arrows are enabled and the heading is not the
        // Float.MAX_VALUE marker.
        if (surfaceState.orientedNaviArrow && surfaceState.userOrientationDegrees != Float.MAX_VALUE) {
            // Pre-concatenated operations act on the bitmap in reverse order: it is first centred
            // on the origin, then rotated, then scaled, and finally moved to the user's position.
            matrix.reset();
            matrix.preTranslate(userPosition.x, userPosition.y);
            matrix.preScale(scale, scale);
            matrix.preRotate(surfaceState.userOrientationDegrees);
            // The half sizes use integer division, so a 41 px wide bitmap is shifted by 20 px.
            matrix.preTranslate(-navigationArrow.getWidth() / 2, -navigationArrow.getHeight() / 2);
            canvas.drawBitmap(navigationArrow, matrix, null);
        } else {
            matrix.reset();
            matrix.preTranslate(userPosition.x, userPosition.y);
            matrix.preScale(scale, scale);
            matrix.preTranslate(-navigationPoint.getWidth() / 2, -navigationPoint.getHeight() / 2);
            canvas.drawBitmap(navigationPoint, matrix, null);
        }
    }


}
