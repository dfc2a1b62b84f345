package com.norlavik.surface.library;

/**
 * The shown part of the map: the map's offset on the surface in pixels and its zoom factor.
 */
public class VisibleMapRect {
	public final float x;
	public final float y;
	public final float zoom;

	public VisibleMapRect(float x, float y, float zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}
}
