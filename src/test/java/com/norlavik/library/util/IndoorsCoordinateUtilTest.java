package com.norlavik.library.util;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.norlavik.core.NativeLoader;
import com.norlavik.library.model.Building;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.TestBuilding;
import com.norlavik.shared.Coordinate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndoorsCoordinateUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildingCoordinateGoesToLatitudeLongitudeAndBack() throws Exception {
		NativeLoader.load();
		Building building = new Building(BuildingDatabaseReader.loadBuilding(TestBuilding.create(tmp.getRoot())));

		Location location = IndoorsCoordinateUtil.toGeoLocation(new Coordinate(12000, 8000, 0), building);
		float[] metres = new float[1];
		Location.distanceBetween(48.137123, 11.575491, location.getLatitude(), location.getLongitude(), metres);
		assertEquals(Math.hypot(12, 8), metres[0], 0.05);

		Coordinate back = IndoorsCoordinateUtil.toBuildingCoordinate(location, building);
		assertEquals(12000, back.x, 1);
		assertEquals(8000, back.y, 1);
	}
}
