package com.norlavik.surface.library;

/**
 * Single abstract method, so implementations may be anonymous classes.
 */
public interface IndoorsSurfaceInteractionCallback {
	/**
	 * Callback to trigger if user interacted with the current map
	 * @param surfaceState
	 */
	public void onUserInteraction(SurfaceState surfaceState);
}
