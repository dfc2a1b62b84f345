package com.norlavik.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.TestBuilding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathFinderTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Building building;
	private List<WayPoint> wayPoints;

	@Before
	public void loadTestBuilding() throws Exception {
		File file = TestBuilding.create(tmp.getRoot());
		building = BuildingDatabaseReader.loadBuilding(file);
		SQLiteDatabase db = TestBuilding.open(file);
		wayPoints = BuildingDatabaseReader.readWayPoints(db, building);
		db.close();
	}

	@Test
	public void routesAcrossFloorsOverTheCheapestLinks() {
		MapPoint start = new MapPoint(2500, 2500);
		MapPoint end = new MapPoint(20500, 4500);
		List<WayPoint> path = new PathFinderTask(wayPoints, start, end, building.getFloors().get(0),
				building.getFloors().get(1)).call();

		// The corridor 1-2-3 (21.6) beats the direct link 1-3 (25.0); the stairs 3-5 lead up.
		List<Long> inner = new ArrayList<Long>();
		for (WayPoint wp : path.subList(1, path.size() - 1)) {
			inner.add(wp.getId());
		}
		assertEquals(Arrays.asList(1L, 2L, 3L, 5L, 6L), inner);
		assertSame(start, path.get(0).getMapPoint());
		assertSame(end, path.get(path.size() - 1).getMapPoint());
		assertEquals(1, path.get(path.size() - 1).getFloor().getLevel());
	}

	@Test
	public void findsNoRouteToAFloorWithoutWaypoints() {
		Floor noWayPoints = new Floor();
		noWayPoints.setId(99);
		List<WayPoint> path = new PathFinderTask(wayPoints, new MapPoint(2500, 2500), new MapPoint(0, 0),
				building.getFloors().get(0), noWayPoints).call();
		assertTrue(path.isEmpty());
	}
}
