package com.norlavik.tasks;

import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.TestBuilding;

import java.io.File;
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
	public void findsNoRouteToAFloorWithoutWaypoints() {
		Floor noWayPoints = new Floor();
		noWayPoints.setId(99);
		List<WayPoint> path = new PathFinderTask(wayPoints, new MapPoint(2500, 2500), new MapPoint(0, 0),
				building.getFloors().get(0), noWayPoints).call();
		assertTrue(path.isEmpty());
	}
}
