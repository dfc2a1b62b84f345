package com.norlavik.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class PathSnapperTest {

	private final PathSnapper snapper = new PathSnapper(Arrays.asList(new Coordinate(0, 0, 0),
			new Coordinate(10000, 0, 0), new Coordinate(10000, 0, 1), new Coordinate(10000, 8000, 1)), 5000);

	@Test
	public void snapsOntoTheNearestSegmentOfTheFloorWithinTheThreshold() {
		Coordinate snapped = snapper.snap(new Coordinate(4000, 3000, 0));
		assertEquals(new Coordinate(4000, 0, 0), snapped);
		assertEquals(new Coordinate(10000, 6000, 1), snapper.snap(new Coordinate(12000, 6000, 1)));

		Coordinate far = new Coordinate(4000, 6000, 0);
		assertSame(far, snapper.snap(far));
		Coordinate otherFloor = new Coordinate(4000, 1000, 2);
		assertSame(otherFloor, snapper.snap(otherFloor));
	}
}
