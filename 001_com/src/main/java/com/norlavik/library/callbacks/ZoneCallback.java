package com.norlavik.library.callbacks;

import com.norlavik.library.model.Zone;

import java.util.ArrayList;

/**
 * Callback for getting zones of the currently loaded building or all buildings.
 * 
 */
public interface ZoneCallback {

	/**
	 * Gets called when we got the list of zones.
	 * 
	 * @param zones
	 *            list of zones
	 */
	public void setZones(ArrayList<Zone> zones);
}
