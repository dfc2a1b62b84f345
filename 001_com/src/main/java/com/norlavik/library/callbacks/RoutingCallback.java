package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsError;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

/**
 * Callback which gets called when a route has been computed for a set of points
 * 
 */
public interface RoutingCallback extends IndoorsError {

	/**
	 * Gets called when a route has been computed
	 * 
	 * @param route
	 *            list of coordinates of the route
	 * 
	 */
	public void setRoute(ArrayList<Coordinate> route);
}
