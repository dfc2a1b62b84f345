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
 * The only purpose of this class is to restrict state capturing to a single
 * point in simple cases.
 *
 */
public class OverlayPainter {

    private static final Logger logger = LoggerFactory
            .getLogger(new Object() {
            }.getClass().getEnclosingClass());

    private final SurfaceState state;
    private SurfacePainterConfiguration config;
    /**
     * paint holds this lock and then this object's monitor in paintOverlays. addOverlay and
     * removeOverlay take that monitor too, so the list cannot change during a paint.
     */
    private final Object lock = new Object();
    public final int baseSize = 500;
    private final Paint solidFillPaint;
    private final Paint blackFillPaint;
    private IndoorsSurface surface;
    private final List<IndoorsSurfaceOverlay> overlays;

    /**
     * Creates an overlay painter for the given surface, state and configuration.
     *
     * @param indoorsSurface
     * @param surfaceState
     * @param config
     */
    public OverlayPainter(IndoorsSurface indoorsSurface, SurfaceState surfaceState,
                          SurfacePainterConfiguration config) {
        this.surface = indoorsSurface;
        this.state = surfaceState;
        this.config = config;
        this.overlays = new LinkedList<IndoorsSurfaceOverlay>();
        this.solidFillPaint = new Paint();
        this.blackFillPaint = new Paint();
        config.getSolidFillPaintConfiguration().applyTo(solidFillPaint);
        config.getBlackFillPaintConfiguration().applyTo(blackFillPaint);
    }

    /**
     * Adds the given overlay to the overlay painter and initializes it with
     * the painter configuration.
     *
     * @param overlay the overlay to add
     * @return {@code true} iff the given overlay was added
     */
    public synchronized boolean addOverlay(IndoorsSurfaceOverlay overlay) {
        // LinkedList.add always returns true, so every call initializes the overlay. An overlay
        // added twice is painted twice.
        boolean added = this.overlays.add(overlay);
        if (added)
            overlay.initialize(config);
        return added;
    }

    /**
     * Removes the given overlay if it is present.
     *
     * @param overlay the overlay to remove
     * @return {@code true} iff the given overlay was present
     */
    public synchronized boolean removeOverlay(IndoorsSurfaceOverlay overlay) {
        // Only the first occurrence is removed, and destroy runs once per successful removal.
        boolean removed = this.overlays.remove(overlay);
        if (removed)
            overlay.destroy();
        return removed;
    }

    public void paint(Canvas canvas) {
        // The copy is taken before locking, and overlays paint only this snapshot. Later state
        // changes appear on the next frame.
        SurfaceState captured = state.getCopy();
        synchronized (lock) {
            if (canvas == null) {
                logger.error("Canvas not ready for painting!");
            } else {
                paintOverlays(canvas, captured);
            }
        }
    }

    public synchronized void paintOverlays(Canvas canvas,
                                           SurfaceState captured) {
        for (IndoorsSurfaceOverlay overlay : overlays) {
            overlay.paint(canvas, captured);
        }
    }

    public void onSurfaceResized(int w, int h) {
        // Without a state, there is nothing to reposition and no repaint is requested.
        if (state == null)
            return;
        synchronized (state) {
            // Shifting the map by half the size change keeps the same point centred. A width going
            // from 1080 to 720 lowers mapX by 180.
            state.setMapXY(state.getMapX()
                    - (state.surfaceWidth - w) / 2, state.getMapY()
                    - (state.surfaceHeight - h) / 2);
            state.surfaceWidth = w;
            state.surfaceHeight = h;
            // Picking a background and clamping the position need loaded tiles, so both are
            // skipped until tiles exist.
            if (state.currentTiles != null) {
                state.selectFittingBackground();
                state.adjustMapPosition();
            }
            state.setMapOverView(state.overviewMode);
        }
        surface.updatePainter();
    }

}
