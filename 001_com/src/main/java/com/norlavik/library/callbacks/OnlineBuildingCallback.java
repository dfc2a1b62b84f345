package com.norlavik.library.callbacks;

import com.norlavik.library.model.Building;

import java.util.ArrayList;

/**
 * Callback which delivers the available online buildings.
 * 
 */
public interface OnlineBuildingCallback {

	/**
	 * Gets called when we have got a list of online buildings.
	 * 
	 * @param buildings
	 *            list of buildings
	 */
	public void setOnlineBuildings(ArrayList<Building> buildings);
}
