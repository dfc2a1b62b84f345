package com.norlavik.markers;

/**
 * Marker interface.
 */
public interface Marker {
}
