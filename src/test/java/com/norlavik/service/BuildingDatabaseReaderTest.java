package com.norlavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;
import com.norlavik.model.Zone;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildingDatabaseReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsFloorsZonesAndWaypointsOfTheTestBuilding() throws Exception {
		File file = TestBuilding.create(tmp.getRoot());
		Building building = BuildingDatabaseReader.loadBuilding(file);

		assertEquals(42, building.getId());
		assertEquals(48137123, building.getLatOrigin().intValue());
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), building.getFloors().keySet());
		Floor ground = building.getFloors().get(0);
		assertEquals("Ground floor", ground.getName());
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), ground.getDefaultMap().getTiles().keySet());
		assertEquals(2, ground.getDefaultMap().getMaxTileSize());
		assertEquals(2, ground.getWalls().size());
		assertEquals(1, building.getFloors().get(1).getWalls().size());

		SQLiteDatabase db = TestBuilding.open(file);
		try {
			assertEquals(Arrays.asList("Entrance", "Lab", "Office"), names(BuildingDatabaseReader.readZones(db)));
			assertEquals(Arrays.asList("Lobby"), names(BuildingDatabaseReader.readInboundZones(db)));
			assertEquals(Arrays.asList("Stairwell"), names(BuildingDatabaseReader.readDeadZones(db)));
			com.norlavik.library.model.Zone entrance = new com.norlavik.library.model.Zone(
					BuildingDatabaseReader.readZones(db).get(0));
			assertTrue(entrance.containsPosition(new Coordinate(3000, 3000, 0)));
			assertFalse(entrance.containsPosition(new Coordinate(7000, 3000, 0)));
			assertFalse(entrance.containsPosition(new Coordinate(3000, 3000, 1)));

			Map<Long, WayPoint> wayPoints = new HashMap<Long, WayPoint>();
			for (WayPoint wp : BuildingDatabaseReader.readWayPoints(db, building)) {
				wayPoints.put(wp.getId(), wp);
			}
			assertEquals(6, wayPoints.size());
			assertEquals(1, wayPoints.get(5L).getFloor().getLevel());
			assertEquals(12800, wayPoints.get(5L).getMapPoint().getX());
			List<Long> fromThree = new ArrayList<Long>();
			for (WaypointLink link : wayPoints.get(3L).getConnections()) {
				fromThree.add(link.getTo().getId());
			}
			assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L, 4L, 5L)), new HashSet<Long>(fromThree));
		} finally {
			db.close();
		}
	}

	private static List<String> names(List<Zone> zones) {
		List<String> names = new ArrayList<String>();
		for (Zone zone : zones) {
			names.add(zone.getName());
		}
		return names;
	}
}
