package com.norlavik.model;

/**
 * A point on a floor in millimetres from the floor's top-left corner.
 */
public class MapPoint {

	private final int x;
	private final int y;

	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
