package com.norlavik.model;

/**
 * A corner of an edge (table edgepoint); sortOrder gives its place along the edge.
 */
public class EdgePoint {

	private long id;
	private int sortOrder;
	private MapPoint mapPoint;

	public void setId(long id) {
		this.id = id;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}
}
