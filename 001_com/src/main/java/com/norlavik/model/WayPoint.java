package com.norlavik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a building's walking graph (table waypoint) with its outgoing links.
 */
public class WayPoint {

	private long id;
	private MapPoint mapPoint;
	private Floor floor;
	private final List<WaypointLink> connections = new ArrayList<WaypointLink>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public MapPoint getMapPoint() {
		return mapPoint;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public Floor getFloor() {
		return floor;
	}

	public void setFloor(Floor floor) {
		this.floor = floor;
	}

	/** Links leaving this waypoint. */
	public List<WaypointLink> getConnections() {
		return connections;
	}

	public void addConnection(WaypointLink link) {
		connections.add(link);
	}

	@Override
	public String toString() {
		return "WayPoint [id=" + id + ", " + mapPoint + "]";
	}
}
