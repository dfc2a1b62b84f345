package com.norlavik.library.callbacks;

import com.norlavik.library.model.Building;

import java.util.ArrayList;

/**
 * Callback for getting a list of imported buildings.
 * 
 */
public interface ImportedBuildingCallback {

	/**
	 * Gets called when we got the list of imported buildings.
	 * 
	 * @param buildings
	 *            list of imported buildings
	 */
	public void setImportedBuildings(ArrayList<Building> buildings);
}
