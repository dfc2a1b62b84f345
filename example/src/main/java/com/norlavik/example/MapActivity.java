package com.norlavik.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.library.IndoorsSurfaceFactory;
import com.norlavik.surface.library.IndoorsSurfaceFragment;

import java.util.List;

/**
 * The host app of the example: builds the SDK with its map surface for one building, shows the map and
 * prints what its location listener gets. Once the building is loaded it starts the radios.
 */
public class MapActivity extends FragmentActivity implements IndoorsLocationListener {
	/** The app's API key and the building it shows. */
	public static final String API_KEY = "example-api-key";
	public static final long BUILDING_ID = 42L;

	private IndoorsSurfaceFragment surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IndoorsFactory.Builder indoors = new IndoorsFactory.Builder();
		indoors.setContext(this).setApiKey(API_KEY).setBuildingId(BUILDING_ID);
		indoors.setUserInteractionListener(this);
		surface = new IndoorsSurfaceFactory.Builder().setIndoorsBuilder(indoors).build();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, surface).commit();
	}

	public IndoorsSurfaceFragment getSurface() {
		return surface;
	}

	@Override
	public void loadingBuilding(LoadingBuildingStatus status) {
		System.out.println("loading building: " + status.getProgress() + "%");
	}

	@Override
	public void buildingLoaded(Building building) {
		System.out.println("building loaded: " + building.getId() + " " + building.getName());
		surface.getIndoors().resumeSensors();
	}

	@Override
	public void buildingLoadingCanceled() {
		System.out.println("building loading canceled");
	}

	@Override
	public void leftBuilding(Building building) {
		System.out.println("left building " + building.getId());
	}

	@Override
	public void positionUpdated(Coordinate position, int accuracy) {
		System.out.println("position: x=" + position.x + " mm, y=" + position.y + " mm, floor " + position.z
				+ ", accuracy " + accuracy + " mm");
	}

	@Override
	public void orientationUpdated(float orientation) {
	}

	@Override
	public void changedFloor(int floorLevel, String floorName) {
		System.out.println("floor: " + floorLevel + " " + floorName);
	}

	@Override
	public void enteredZones(List<Zone> zones) {
		StringBuilder names = new StringBuilder();
		for (Zone zone : zones) {
			names.append(names.length() == 0 ? "" : ", ").append(zone.getName());
		}
		System.out.println("zones: [" + names + "]");
	}

	@Override
	public void onError(IndoorsException error) {
		System.out.println("error: " + error.getMessage());
	}
}
