package com.norlavik.coordinates;

import java.io.Serializable;

/**
 * Interface which generalizes coordinate data like {@link GeoCoordinate} and {@link Coordinate2D2} into simple
 * containers. Subclasses of {@link CoordinateND} may provide additional operations.
 */
public interface CoordinateContainer extends Serializable{
	/**
	 * Returns simple double[] array that describes the coordinate
	 * @return double[] array that describes the coordinate
	 */
	public double[] getCoordinateData();
}
