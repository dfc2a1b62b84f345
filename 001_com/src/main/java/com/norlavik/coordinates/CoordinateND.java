/*
 * Holds a coordinate as a double array whose length is its dimension, fixed at construction. Each
 * constructor that takes values, and setCoordinateData, go through initFromArray, which checks
 * that the dimension is positive and copies the source into a new array. Component access is
 * bounds-checked, and equality compares the runtime class and the array contents.
 */
package com.norlavik.coordinates;

import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * General container class for a coordinate of arbitrary dimension.
 */
public class CoordinateND implements CoordinateContainer {

	private static final long serialVersionUID = -5520444229248296327L;
	protected double[] coordinateData;

	@Override
	public double[] getCoordinateData() {
		// Returns the backing array itself, so writes to it change this coordinate.
		return this.coordinateData;
	}
	
	public void setCoordinateData(double[] coordinateData){
		// Keeps the current dimension: for a 2D coordinate, a source of {1, 2, 3} stores {1, 2}.
		initFromArray(getNDimensions(),coordinateData);
	}

	public void copyCoordinateData(CoordinateContainer other) {
		setCoordinateData(other.getCoordinateData());
	}
	
	public int getNDimensions(){
		return coordinateData.length;
	}

	public double getComponent(int i) {
		// Throws IndexOutOfBoundsException unless 0 <= i < dimension.
		Preconditions.checkElementIndex(i, coordinateData.length, "Trying to get component " + i + " which is out of range [" + 0 + ","
				+ coordinateData.length + "]");

		return coordinateData[i];
	}

	public void setComponent(int i, double c) {
		Preconditions.checkElementIndex(i, coordinateData.length, "Trying to set component " + i + " which is out of range [" + 0 + ","
				+ coordinateData.length + "]");

		coordinateData[i] = c;
	}

	/**
	 * Allocates a zero vector; new CoordinateND(3) picks this constructor over the varargs one,
	 * giving {0, 0, 0} rather than {3}.
	 */
	public CoordinateND(int lengthInit){
		Preconditions.checkArgument(lengthInit > 0, "Number of dimensions %s is not > 0", new Object[] { lengthInit });
		coordinateData = new double[lengthInit];
	}
	
	public CoordinateND(double...args){
		initFromArray(args.length, args);
	}
	
	public CoordinateND(CoordinateND coordinate){
		initFromArray(coordinate.getNDimensions(), coordinate.coordinateData);
	}

	protected CoordinateND(int lengthInit, double...args){
		initFromArray(lengthInit, args);
	}
	
	private CoordinateND(){}
	
	protected void initFromArray(int lengthInit, double...args){
		Preconditions.checkArgument(lengthInit > 0, "Number of dimensions %s is not > 0", new Object[] { lengthInit });
		Preconditions.checkPositionIndex(lengthInit-1, args.length, "Source is coordinateData of size " + args.length
				+ " -  must have at least " + lengthInit + " entries");
		
		// Because of the copy, later changes to the caller's array do not affect this coordinate.
		coordinateData = Arrays.copyOf(args, lengthInit);
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(coordinateData);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check makes a GeoCoordinate and a CoordinateND with the same values
		// unequal.
		if (getClass() != obj.getClass())
			return false;
		CoordinateND other = (CoordinateND) obj;
		if (!Arrays.equals(coordinateData, other.coordinateData))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "CoordinateND ["
				+ (coordinateData != null ? "coordinateData=" + Arrays.toString(coordinateData) : "") + "]";
	}
}
