package com.norlavik.model;

import java.util.List;

/**
 * A polyline on a floor (table edge) through its edge points.
 */
public class Edge {

	private long id;
	private List<EdgePoint> edgePoints;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setEdgePoints(List<EdgePoint> edgePoints) {
		this.edgePoints = edgePoints;
	}
}
