package com.norlavik.surface.library;

import android.graphics.Canvas;

/**
 * Define an overlay which is painted over the previous drawings.
 *
 */
public interface IndoorsSurfaceOverlay {
	/**
	 * to configure the overlay regarding the map. i.e. set zoom level.
	 * @param configuration
	 */
	public void initialize(SurfacePainterConfiguration configuration);
	/**
	 * Draw your content. Expects a state as param.
	 */
	public void paint(Canvas canvas, SurfaceState surfaceState);
	
	/**
	 * remove references and nullify to allow for destruction
	 */
	public void destroy();
}
