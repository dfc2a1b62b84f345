package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one map tile: building, floor level, tile size, row and column. Keys with the same values
 * are equal, also after a trip through a Parcel.
 */
public class TileKey implements Parcelable {

	private final long buildingId;
	private final int floorLevel;
	private final int tileSize;
	private final int row;
	private final int col;

	public TileKey(Building building, Floor floor, Tiles tiles, int row, int col) {
		this(building.getId(), floor.getLevel(), tiles.getTileSize(), row, col);
	}

	private TileKey(long buildingId, int floorLevel, int tileSize, int row, int col) {
		this.buildingId = buildingId;
		this.floorLevel = floorLevel;
		this.tileSize = tileSize;
		this.row = row;
		this.col = col;
	}

	public int getFloorLevel() {
		return floorLevel;
	}

	public int getTileSize() {
		return tileSize;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TileKey)) {
			return false;
		}
		TileKey other = (TileKey) obj;
		return buildingId == other.buildingId && floorLevel == other.floorLevel
				&& tileSize == other.tileSize && row == other.row && col == other.col;
	}

	@Override
	public int hashCode() {
		return (((Long.hashCode(buildingId) * 31 + floorLevel) * 31 + tileSize) * 31 + row) * 31 + col;
	}

	@Override
	public String toString() {
		return "TileKey [building=" + buildingId + ", floorLevel=" + floorLevel + ", tileSize="
				+ tileSize + ", row=" + row + ", col=" + col + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(buildingId);
		dest.writeInt(floorLevel);
		dest.writeInt(tileSize);
		dest.writeInt(row);
		dest.writeInt(col);
	}

	public static final Parcelable.Creator<TileKey> CREATOR = new Parcelable.Creator<TileKey>() {
		public TileKey createFromParcel(Parcel in) {
			return new TileKey(in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}

		public TileKey[] newArray(int size) {
			return new TileKey[size];
		}
	};
}
