package com.norlavik.model;

/**
 * One tile set of a map (table tiles): the tiles of one tile size.
 */
public class Tiles {

	private long id;
	private int countHorizontalTiles;
	private int countVerticalTiles;
	private int sumPixHeight;
	private int sumPixWidth;
	private int tileSize;
	private DefaultMap map;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getCountHorizontalTiles() {
		return countHorizontalTiles;
	}

	public void setCountHorizontalTiles(int countHorizontalTiles) {
		this.countHorizontalTiles = countHorizontalTiles;
	}

	public int getCountVerticalTiles() {
		return countVerticalTiles;
	}

	public void setCountVerticalTiles(int countVerticalTiles) {
		this.countVerticalTiles = countVerticalTiles;
	}

	public int getSumPixHeight() {
		return sumPixHeight;
	}

	public void setSumPixHeight(int sumPixHeight) {
		this.sumPixHeight = sumPixHeight;
	}

	public int getSumPixWidth() {
		return sumPixWidth;
	}

	public void setSumPixWidth(int sumPixWidth) {
		this.sumPixWidth = sumPixWidth;
	}

	public int getTileSize() {
		return tileSize;
	}

	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public void setMap(DefaultMap map) {
		this.map = map;
	}
}
