/*
 * Wraps an internal floor record and its optional default map for callers. Size and origin getters
 * delegate to the record, compareTo makes floors sortable by level, and the parcel methods carry
 * all of it through one fixed field order.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Floor implements Parcelable, Comparable<Floor> {

	private com.norlavik.model.Floor floor;
	private Map defaultMap;

	/**
	 * The Map wrapper is built only when the record has a default map, so getDefaultMap returns
	 * null otherwise. writeParcelable and readParcelable carry that null through a round trip.
	 */
	Floor(com.norlavik.model.Floor floor) {
		this.floor = floor;
		if (floor.getDefaultMap() != null) {
			this.defaultMap = new Map(floor.getDefaultMap());
		}
	}

	public long getId() {
		return floor.getId();
	}

	public String getName() {
		return floor.getName();
	}

	public String getDescription() {
		return floor.getDescription();
	}

	/**
	 * Returns the wrapped floor's height value under this getter's name; the parcel stores the
	 * same value as the height.
	 */
	public int getMmLenght() {
		return floor.getMmHeight();
	}

	public int getMmWidth() {
		return floor.getMmWidth();
	}

	public int getLevel() {
		return floor.getLevel();
	}

	public int getMmLeftOffset() {
		return floor.getMmLeftOrigin();
	}

	public int getMmTopOffset() {
		return floor.getMmTopOrigin();
	}

	public Map getDefaultMap() {
		return defaultMap;
	}

	@Override
	public String toString() {
		return "Floor [floor=" + floor + ", defaultMap=" + defaultMap + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written as id, name, description, level, height, width, left origin, top origin
	 * and then map. The private Parcel constructor reads them back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(floor.getId());
		dest.writeString(floor.getName());
		dest.writeString(floor.getDescription());
		dest.writeInt(floor.getLevel());
		dest.writeInt(floor.getMmHeight());
		dest.writeInt(floor.getMmWidth());
		dest.writeInt(floor.getMmLeftOrigin());
		dest.writeInt(floor.getMmTopOrigin());
		dest.writeParcelable(defaultMap, flags);
	}

	public static final Parcelable.Creator<Floor> CREATOR = new Parcelable.Creator<Floor>() {
		public Floor createFromParcel(Parcel in) {
			return new Floor(in);
		}

		public Floor[] newArray(int size) {
			return new Floor[size];
		}
	};

	private Floor(Parcel in) {
		floor = new com.norlavik.model.Floor();
		this.floor.setId(in.readLong());
		this.floor.setName(in.readString());
		this.floor.setDescription(in.readString());
		this.floor.setLevel(in.readInt());
		this.floor.setMmHeight(in.readInt());
		this.floor.setMmWidth(in.readInt());
		this.floor.setMmLeftOrigin(in.readInt());
		this.floor.setMmTopOrigin(in.readInt());
		this.defaultMap = (Map) in.readParcelable(Map.class.getClassLoader());
	}

	/**
	 * Subtracting this level from the other floor's level gives a descending order. For this at
	 * level 1 and another at level 3, the result is 3 - 1 = 2, so level 3 sorts first.
	 */
	@Override
	public int compareTo(Floor another) {
		return another.getLevel() - this.floor.getLevel();
	}
}
