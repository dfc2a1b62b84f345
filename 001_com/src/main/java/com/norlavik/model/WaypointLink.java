package com.norlavik.model;

/**
 * A one-way link between two waypoints (table waypointlink); cost in metres.
 */
public class WaypointLink {

	private long id;
	private WayPoint from;
	private WayPoint to;
	private double cost;

	public void setId(long id) {
		this.id = id;
	}

	public void setFrom(WayPoint from) {
		this.from = from;
	}

	public WayPoint getTo() {
		return to;
	}

	public void setTo(WayPoint to) {
		this.to = to;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
}
