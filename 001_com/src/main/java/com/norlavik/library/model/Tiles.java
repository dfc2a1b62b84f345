/*
 * Wraps an internal tile-set record together with an mm-per-pixel value supplied by whoever
 * creates it. Map uses that value to rank tile sets by resolution, and it computes the value as
 * its base per-pixel figure times the tile size.
 */
package com.norlavik.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tiles implements Parcelable {

	private com.norlavik.model.Tiles tiles;
	private double mmPerPixel;
	public static final int DEFAULT_TILE_SIZE = 256;

	/**
	 * The resolution is stored here, not derived. With a base of 2.0 and a tile size of 4, Map
	 * passes 8.0.
	 */
	Tiles(com.norlavik.model.Tiles tiles, double mmPerPixel) {
		this.tiles = tiles;
		this.mmPerPixel = mmPerPixel;
	}

	public long getId() {
		return tiles.getId();
	}

	public double getMmPerPixel() {
		return mmPerPixel;
	}

	public int getTileSize() {
		return tiles.getTileSize();
	}

	public int getSumPixHeight() {
		return tiles.getSumPixHeight();
	}

	public int getSumPixWidth() {
		return tiles.getSumPixWidth();
	}

	public int getCountHorizontalTiles() {
		return tiles.getCountHorizontalTiles();
	}

	public int getCountVerticalTiles() {
		return tiles.getCountVerticalTiles();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order must match the private Parcel constructor. mmPerPixel travels as its own
	 * double, so the rebuilt wrapper keeps its resolution even though it holds no map.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(tiles.getId());
		dest.writeInt(tiles.getTileSize());
		dest.writeInt(tiles.getCountHorizontalTiles());
		dest.writeInt(tiles.getCountVerticalTiles());
		dest.writeInt(tiles.getSumPixHeight());
		dest.writeInt(tiles.getSumPixWidth());
		dest.writeDouble(mmPerPixel);
	}

	public static final Parcelable.Creator<Tiles> CREATOR = new Parcelable.Creator<Tiles>() {
		public Tiles createFromParcel(Parcel in) {
			return new Tiles(in);
		}

		public Tiles[] newArray(int size) {
			return new Tiles[size];
		}
	};

	/**
	 * The rebuilt record carries only the six fields read here, with no link to a map object.
	 */
	private Tiles(Parcel in) {
		tiles = new com.norlavik.model.Tiles();
		this.tiles.setId(in.readLong());
		this.tiles.setTileSize(in.readInt());
		this.tiles.setCountHorizontalTiles(in.readInt());
		this.tiles.setCountVerticalTiles(in.readInt());
		this.tiles.setSumPixHeight(in.readInt());
		this.tiles.setSumPixWidth(in.readInt());
		this.mmPerPixel = in.readDouble();
	}
}
