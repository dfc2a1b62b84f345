package com.norlavik.model;

import java.util.HashMap;

/**
 * The map of a floor (table map) with its tile sets keyed by tile size.
 */
public class DefaultMap {

	private long id;
	private int maxTileSize;
	private double mmPerPixelBase;
	private HashMap<Integer, Tiles> tiles;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMaxTileSize() {
		return maxTileSize;
	}

	public void setMaxTileSize(int maxTileSize) {
		this.maxTileSize = maxTileSize;
	}

	public double getMmPerPixelBase() {
		return mmPerPixelBase;
	}

	public void setMmPerPixelBase(double mmPerPixelBase) {
		this.mmPerPixelBase = mmPerPixelBase;
	}

	public HashMap<Integer, Tiles> getTiles() {
		return tiles;
	}

	public void setTiles(HashMap<Integer, Tiles> tiles) {
		this.tiles = tiles;
	}

	/**
	 * Sets maxTileSize to the largest tile size among the tile sets.
	 */
	public void updateMaxTileSize() {
		int max = 0;
		for (int tileSize : tiles.keySet()) {
			max = Math.max(max, tileSize);
		}
		maxTileSize = max;
	}
}
