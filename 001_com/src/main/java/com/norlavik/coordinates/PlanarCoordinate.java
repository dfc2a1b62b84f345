package com.norlavik.coordinates;

/**
 * Marks two-dimensional coordinates like {@link Coordinate2D2}.
 */
public interface PlanarCoordinate extends CoordinateContainer {
}
