/*
 * Declares the callbacks a client implements to follow indoor positioning: position, heading,
 * floor, zones, entering and leaving buildings, loading progress and errors.
 * IndoorsLocationAdapter gives it empty bodies and calls these methods from service messages on
 * the main thread.
 */
package com.norlavik.library;

import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

import java.util.List;

/**
 * listener capable to notify about location updates, building loading, entering
 * and leaving buildings and zones.
 */
public interface IndoorsLocationListener extends IndoorsError, LoadingBuildingCallback {

	@Override
	public void loadingBuilding(LoadingBuildingStatus status);

	@Override
	public void buildingLoaded(Building building);

	void leftBuilding(Building building);

	/**
	 * accuracy is passed on unchanged from the "accuracy" int in the service message.
	 */
	void positionUpdated(Coordinate coordinate, int accuracy);

	void orientationUpdated(float orientation);

	void changedFloor(int newFloorLevel, String newFloorName);


	void enteredZones(List<Zone> zones);

	@Override
	void buildingLoadingCanceled();
}
