/*
 * Converts between a building's local coordinate system and geographic latitude and longitude, in
 * both directions. Both methods build a GlobalLocation anchor from the building's stored origin
 * divided by 1e6, then hand the conversion to GeoLocationUtil together with the building's
 * rotation. The forward path also applies the left and top offsets of the floor that matches the
 * coordinate's z level.
 */
package com.norlavik.library.util;

import android.location.Location;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.locator.Coordinate2D;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.GeoLocationUtil;
import com.norlavik.locator.GlobalLocation;
import com.norlavik.shared.Coordinate;

public final class IndoorsCoordinateUtil {

	private IndoorsCoordinateUtil() {

	}

	/**
	 * Returns null when either argument is null. Otherwise it returns a Location whose latitude,
	 * longitude, altitude and accuracy come from the converted GlobalLocation, with accuracy
	 * narrowed from double to float.
	 */
	public static Location toGeoLocation(Coordinate coordinate, Building building) {
		if (building == null || coordinate == null) {
			return null;
		}

		Coordinate3D point = new Coordinate3D(coordinate.x, coordinate.y, coordinate.z);
		GlobalLocation start = new GlobalLocation();
		// An origin stored as 48300000 becomes 48.3 here. toBuildingCoordinate repeats the same
		// scaling, so both directions use the same anchor.
		start.setLatpos(building.getLatOrigin() / 1e6);
		start.setLongpos(building.getLonOrigin() / 1e6);
		final Floor floor = building.getFloorByLevel(coordinate.z);
		GlobalLocation globalLocation = GeoLocationUtil.toGlobalLocation(point, start, floor.getMmLeftOffset(), floor.getMmTopOffset(), building.getRotation());
		Location location = new Location("indoo.rs");
		location.setLatitude(globalLocation.getLatpos());
		location.setLongitude(globalLocation.getLongpos());
		location.setAccuracy((float) globalLocation.getAccuracy());
		location.setAltitude(globalLocation.getAltitude());
		return location;
	}

	public static Coordinate toBuildingCoordinate(Location geoLocation, Building building) {
		if (building == null || geoLocation == null) {
			return null;
		}
		GlobalLocation point = new GlobalLocation();
		point.setAccuracy(geoLocation.getAccuracy());
		point.setLongpos(geoLocation.getLongitude());
		point.setLatpos(geoLocation.getLatitude());
		GlobalLocation anchor = new GlobalLocation();
		anchor.setLatpos(building.getLatOrigin() / 1e6);
		anchor.setLongpos(building.getLonOrigin() / 1e6);
		Coordinate2D buildingCoordinate2D = GeoLocationUtil.toBuildingCoordinate(point, anchor, building.getRotation());
		// The casts truncate toward zero, so 12.9 becomes 12 and -3.7 becomes -3. z is always 0,
		// because this direction uses no floor and no floor offsets.
		return new Coordinate((int) buildingCoordinate2D.getX(), (int) buildingCoordinate2D.getY(), 0);
	}

}
