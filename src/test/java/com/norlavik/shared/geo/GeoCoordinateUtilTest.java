package com.norlavik.shared.geo;

import static org.junit.Assert.assertEquals;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.util.HashMap;

import org.junit.Test;

public class GeoCoordinateUtilTest {

	@Test
	public void buildingCoordinateGoesToGeoAndBack() {
		Floor floor = new Floor();
		floor.setLevel(1);
		floor.setMmLeftOrigin(1500);
		floor.setMmTopOrigin(2500);
		HashMap<Integer, Floor> floors = new HashMap<Integer, Floor>();
		floors.put(1, floor);
		Building building = new Building();
		building.setLatOrigin(48137123);
		building.setLonOrigin(11575491);
		building.setRotation(30f);
		building.setFloors(floors);

		GeoCoordinate geo = GeoCoordinateUtil.toGeoCoordinate(new Coordinate(12000, 8000, 1), building);
		// The floor origin adds (1.5 m, 2.5 m): 13.5 m and 10.5 m from the building origin.
		assertEquals(17.1, GeoCoordinateUtil.distanceHaversine(new GeoCoordinate(48137123, 11575491, 0), geo), 0.2);

		Coordinate back = GeoCoordinateUtil.toBuildingCoordinate(geo, building);
		assertEquals(12000, back.x, 2);
		assertEquals(8000, back.y, 2);
		assertEquals(1, back.z);
	}
}
