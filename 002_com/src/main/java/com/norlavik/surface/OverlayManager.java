/*
 * Holds the ordered overlays of a surface and paints them in insertion order, so an overlay added
 * earlier is drawn beneath later ones. Adding an overlay initializes it with the shared painter
 * configuration, and removing one destroys it. paint draws from a copy of the state, so overlays
 * see consistent values while callbacks keep changing the live state. onSurfaceResized adjusts the
 * live state under its lock and then triggers a repaint.
 */
package com.norlavik.surface;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.norlavik.surface.library.IndoorsSurface;
import com.norlavik.surface.library.IndoorsSurfaceOverlay;
import com.norlavik.surface.library.SurfacePainterConfiguration;
import com.norlavik.surface.library.SurfaceState;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages overlays of a surface. Inserts/removes overlays and calls them in
 * order of their position in the collection.
 */
public class OverlayManager {

	private final static Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private final SurfaceState surfaceState;
	private SurfacePainterConfiguration paintConfiguration;

	private final Object lock = new Object();

	public final int defaultPadding = 500;
	private final Paint solidFillPaint = new Paint();
	private final Paint blackFillPaint = new Paint();
	private final List<IndoorsSurfaceOverlay> overlays;
	private IndoorsSurface surface;

	public OverlayManager(IndoorsSurface surface, SurfaceState surfaceState,
			SurfacePainterConfiguration paintConfiguration) {
		super();

		this.surface = surface;
		this.surfaceState = surfaceState;
		this.paintConfiguration = paintConfiguration;
		this.overlays = new LinkedList<IndoorsSurfaceOverlay>();

		paintConfiguration.getSolidFillPaintConfiguration().applyTo(
				solidFillPaint);
		paintConfiguration.getBlackFillPaintConfiguration().applyTo(
				blackFillPaint);
	}

	/**
	 * Synchronized on the manager, the same monitor paintOverlays holds, so the list never changes
	 * mid-paint. LinkedList.add always returns true, so an overlay added twice is initialized and
	 * painted twice.
	 */
	public synchronized boolean addOverlay(IndoorsSurfaceOverlay overlay) {
		if (overlays.add(overlay)) {
			overlay.initialize(paintConfiguration);
			return true;
		}
		return false;
	}

	public synchronized boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
		// Removes only the first occurrence, and destroy runs only if something was removed.
		if (overlays.remove(overlay)) {
			overlay.destroy();
			return true;
		}
		return false;
	}

	public void paint(Canvas canvas) {
		// The copy is taken before the paint lock, from the live state that other threads lock
		// while writing it.
		SurfaceState state = this.surfaceState.getCopy();
		synchronized (lock) {
			if (canvas == null) {
				logger.error("Canvas not ready for painting!");
			} else {
				paintOverlays(canvas, state);
			}
		}
	}

	public synchronized void paintOverlays(Canvas canvas, SurfaceState state) {
		for (IndoorsSurfaceOverlay overlay : this.overlays) {
			overlay.paint(canvas, state);
		}
	}

	/**
	 * Notify SurfacePainter about new Surface Size.
	 * 
	 * @param width
	 *            The new width of the Surface that will be used to paint.
	 * @param height
	 *            The new height of the Surface that will be used to paint.
	 */
	public void onSurfaceResized(int width, int height) {
		if (surfaceState == null)
			return;

		// Shifts the map by half the size change so that the same map point stays centred. For
		// example, shrinking the width from 1000 to 800 moves mapX from 50 to -50.
		synchronized (surfaceState) {
			// shift by half resized value
			surfaceState.setMapXY(surfaceState.getMapX()
					- (surfaceState.surfaceWidth - width) / 2,
					surfaceState.getMapY()
							- (surfaceState.surfaceHeight - height) / 2);

			surfaceState.surfaceWidth = width;
			surfaceState.surfaceHeight = height;

			// Picking a background and clamping the position need loaded tiles, so both are
			// skipped until tiles exist.
			if (surfaceState.currentTiles != null) {
				surfaceState.selectFittingBackground();
				surfaceState.adjustMapPosition();
			}
			surfaceState.setMapOverView(surfaceState.overviewMode);
		}

		// The repaint is requested after the state lock has been released.
		surface.updatePainter();
	}
}
