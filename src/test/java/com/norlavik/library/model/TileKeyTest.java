package com.norlavik.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import com.norlavik.service.BuildingDatabaseReader;
import com.norlavik.service.TestBuilding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileKeyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keyEchoedThroughAParcelMatchesThePendingKey() throws Exception {
		Building building = new Building(BuildingDatabaseReader.loadBuilding(TestBuilding.create(tmp.getRoot())));
		Floor first = building.getFloorByLevel(1);
		TileKey key = new TileKey(building, first, first.getDefaultMap().getTiles().get(0), 1, 0);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(key, 0);
		parcel.setDataPosition(0);
		TileKey echoed = parcel.readParcelable(TileKey.class.getClassLoader());
		parcel.recycle();

		assertEquals(key, echoed);
		assertEquals(key.hashCode(), echoed.hashCode());
		Floor ground = building.getFloorByLevel(0);
		assertNotEquals(key, new TileKey(building, ground, ground.getDefaultMap().getTiles().get(0), 1, 0));
	}
}
