package com.norlavik.locator;

import static org.junit.Assert.assertEquals;

import com.norlavik.core.NativeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GeoLocationUtil of the native stand-in: floor coordinates (mm) to latitude/longitude and back. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationUtilTest {
    @Test
    public void floorCoordinatesRoundTripThroughLatitudeAndLongitude() {
        NativeLoader.load();
        GlobalLocation origin = new GlobalLocation();
        origin.setLatpos(48.137123);
        origin.setLongpos(11.575491);
        // rotation 90: floor x points east; 100 m east moves the longitude by 100 m on the parallel
        GlobalLocation east = GeoLocationUtil.toGlobalLocation(new Coordinate3D(100000, 0, 1), origin, 0, 0, 90);
        assertEquals(48.137123, east.getLatpos(), 1e-9);
        double metres = Math.toRadians(east.getLongpos() - 11.575491) * 6371000 * Math.cos(Math.toRadians(48.137123));
        assertEquals(100, metres, 0.5);
        assertEquals(1, east.getAltitude(), 0);

        GlobalLocation p = GeoLocationUtil.toGlobalLocation(new Coordinate3D(12000, 34000, 0), origin, 0, 0, 30);
        Coordinate2D back = GeoLocationUtil.toBuildingCoordinate(p, origin, 30);
        assertEquals(12000, back.getX(), 1);
        assertEquals(34000, back.getY(), 1);
    }
}
