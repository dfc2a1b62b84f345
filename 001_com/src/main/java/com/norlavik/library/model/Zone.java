/*
 * Wraps an internal zone, turning its points into coordinates that carry the floor level as z, and
 * tests whether a position lies inside the zone's polygon. Both constructors fill the coordinate
 * list that containsPosition and writeToParcel read. The parcel form keeps only the floor's id and
 * level.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavik.model.ZonePoint;
import com.norlavik.service.IntPolygon;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

public class Zone implements Parcelable {

	private com.norlavik.model.Zone zone;
	private ArrayList<Coordinate> zonePoints = new ArrayList<Coordinate>();

	/**
	 * The map x and y of each zone point become a Coordinate whose z is the zone's floor level, so
	 * every point in the list shares one z.
	 */
	public Zone(com.norlavik.model.Zone zone) {
		this.zone = zone;
		for (ZonePoint zp : zone.getZonePoints()) {
			zonePoints
					.add(new Coordinate(zp.getMapPoint().getX(), zp
							.getMapPoint().getY(), zone.getFloor().getLevel()));
		}
	}

	public long getId() {
		return zone.getId();
	}

	public String getName() {
		return zone.getName();
	}

	public String getDescription() {
		return zone.getDescription();
	}

	public long getFloorId() {
		return zone.getFloor().getId();
	}

	public int getFloorLevel() {
		return zone.getFloor().getLevel();
	}

	public ArrayList<Coordinate> getZonePoints() {
		return zonePoints;
	}

	/**
	 * Checks whether a zone does contain a position.
	 * 
	 * @param position
	 * @return true if the zone contains the position.
	 */
	public boolean containsPosition(Coordinate position) {

		if (zonePoints == null) {
			return false;
		}

		// Positions on another floor are rejected before any geometry runs: a position with z 1
		// tested against a zone on level 2 returns false.
		if (getFloorLevel() != position.z) {
			return false;
		}

		int[] xPoly = new int[getZonePoints().size()];
		int[] yPoly = new int[getZonePoints().size()];

		int i = 0;
		for (Coordinate p : getZonePoints()) {
			xPoly[i] = p.x;
			yPoly[i] = p.y;
			i++;
		}

		// The point list supplies the polygon vertices in order, and the test uses only the
		// position's x and y.
		IntPolygon poly = new IntPolygon(xPoly, yPoly, xPoly.length);
		return poly.contains(position.x, position.y);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getId());
		dest.writeString(getName());
		dest.writeString(getDescription());
		dest.writeLong(getFloorId());
		dest.writeInt(getFloorLevel());
		// Points are split into an x array and a y array of equal length, which the reader pairs
		// up again by index.
		int[] mArray = new int[zonePoints.size()];
		int[] nArray = new int[zonePoints.size()];
		for (int i = 0; i < zonePoints.size(); i++) {
			mArray[i] = zonePoints.get(i).x;
			nArray[i] = zonePoints.get(i).y;
		}
		dest.writeIntArray(mArray);
		dest.writeIntArray(nArray);
	}

	public static final Parcelable.Creator<Zone> CREATOR = new Parcelable.Creator<Zone>() {
		public Zone createFromParcel(Parcel in) {
			return new Zone(in);
		}

		public Zone[] newArray(int size) {
			return new Zone[size];
		}
	};

	private Zone(Parcel in) {
		zone = new com.norlavik.model.Zone();
		this.zone.setId(in.readLong());
		this.zone.setName(in.readString());
		this.zone.setDescription(in.readString());

		// Only the floor's id and level survive parcelling, so the rebuilt zone's floor lacks its
		// other fields, and each restored point takes that level as its z.
		com.norlavik.model.Floor f = new com.norlavik.model.Floor();
		f.setId(in.readLong());
		f.setLevel(in.readInt());
		this.zone.setFloor(f);

		int[] mArray = in.createIntArray();
		int[] nArray = in.createIntArray();

		for (int i = 0; i < mArray.length; i++) {
			zonePoints.add(new Coordinate(mArray[i], nArray[i], f.getLevel()));
		}
	}
}
