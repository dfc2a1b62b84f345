/*
 * Two-dimensional coordinate that keeps x at index 0 and y at index 1 of the inherited array. Each
 * constructor fixes the dimension at 2 and copies the first two source entries.
 */
package com.norlavik.coordinates;

/**
 * Data structure for 2-dimensional coordinates
 */
public class Coordinate2D2 extends CoordinateND implements PlanarCoordinate {

	private static final long serialVersionUID = -301001884011613852L;

	public Coordinate2D2(double...args) {
		super(2,args);
	}

	public Coordinate2D2() {
		super(2);
	}

	/**
	 * Copies only the first two components of the given coordinate into a new array.
	 */
	public Coordinate2D2(CoordinateND coordinate) {
		super(2, coordinate.coordinateData);
	}


	public double getX() {
		return this.coordinateData[0];
	}

	public double getY() {
		return this.coordinateData[1];
	}

	public void setX(double x) {
		this.coordinateData[0] = x;
	}

	public void setY(double y) {
		this.coordinateData[1] = y;
	}

	@Override
	public String toString() {
		return "Coordinate2D [x=" + getX() + ", y=" + getY() + "]";
	}
}
