package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsError;
import com.norlavik.library.model.Building;

/**
 * Callback which provides information about the loading of buildings
 * 
 */
public interface LoadingBuildingCallback extends IndoorsError {

	/**
	 * Gets called when a building is being loaded
	 * 
	 * @param status
	 *            the current loading status
	 */
	public void loadingBuilding(LoadingBuildingStatus status);

	/**
	 * Gets called when we finished loading a building
	 * 
	 * @param building
	 *            the building which has been loaded
	 */
	public void buildingLoaded(Building building);

	/**
	 * Gets called when we canceled loading a building
	 */
	public void buildingLoadingCanceled();
}
