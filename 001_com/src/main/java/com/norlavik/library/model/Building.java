/*
 * Adapts an internal building record into a Parcelable view for callers. Its list of Floor
 * wrappers is built once at construction, and the scalar getters delegate to the wrapped record.
 * The two lookup methods scan that floor list, and the parcel methods write and read the same
 * fields in one fixed order.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

public class Building implements Parcelable {

	private com.norlavik.model.Building building;
	private ArrayList<Floor> floors;
	private boolean proximity;

	public Building(com.norlavik.model.Building building) {
		this(building, false);
	}

	/**
	 * Floors are copied from the values of the wrapped record's floor map and then sorted with
	 * Floor.compareTo, which puts higher levels first: levels 0, 2 and -1 become 2, 0, -1. A null
	 * floor map leaves the list empty, not null.
	 */
	public Building(com.norlavik.model.Building building, boolean proximity) {
		this.building = building;
		this.proximity = proximity;
		this.floors = new ArrayList<Floor>();
		if (building.getFloors() != null) {
			for (com.norlavik.model.Floor floor : building.getFloors()
					.values()) {
				this.floors.add(new Floor(floor));
			}
			Collections.sort(this.floors);
		}
	}

	public long getId() {
		return building.getId();
	}

	public String getName() {
		return building.getName();
	}

	public int getLonOrigin() {
		return building.getLonOrigin();
	}

	public int getLatOrigin() {
		return building.getLatOrigin();
	}

	public float getRotation() {
		return building.getRotation();
	}

	public String getDescription() {
		return building.getDescription();
	}

	public ArrayList<Floor> getFloors() {
		return floors;
	}

	/**
	 * Linear scan that returns the first floor whose id matches, or null when none matches or the
	 * list is empty.
	 */
	public Floor getFloorById(long id) {

		for (Floor f : getFloors()) {
			if (f.getId() == id) {
				return f;
			}

		}
		return null;
	}

	public boolean isProximity() {
		return proximity;
	}

	/**
	 * Same scan keyed on level; if two floors share a level, the one earlier in the sorted list is
	 * returned.
	 */
	public Floor getFloorByLevel(int level) {
		for (Floor f : getFloors()) {
			if (f.getLevel() == level) {
				return f;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "Building [building=" + building + ", floors=" + floors + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor exactly. Origins, rotation and
	 * proximity go through writeValue as boxed objects, so the reader casts them back to those
	 * same boxed types.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(building.getId());
		dest.writeString(building.getName());
		dest.writeString(building.getDescription());
		dest.writeValue(building.getLatOrigin());
		dest.writeValue(building.getLonOrigin());
		dest.writeValue(building.getRotation());
		dest.writeValue(proximity);
		dest.writeTypedList(floors);
	}

	public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() {
		public Building createFromParcel(Parcel in) {
			return new Building(in);
		}

		public Building[] newArray(int size) {
			return new Building[size];
		}
	};

	private Building(Parcel in) {
		building = new com.norlavik.model.Building();
		this.building.setId(in.readLong());
		this.building.setName(in.readString());
		this.building.setDescription(in.readString());
		this.building.setLatOrigin((Integer) in.readValue(Integer.class
				.getClassLoader()));
		this.building.setLonOrigin((Integer) in.readValue(Integer.class
				.getClassLoader()));
		this.building.setRotation((Float) in.readValue(Float.class
				.getClassLoader()));
		this.proximity = (Boolean) in.readValue(Boolean.class.getClassLoader());
		floors = new ArrayList<Floor>();
		in.readTypedList(floors, Floor.CREATOR);
	}
}
