package com.norlavik.routing;

import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prepares a route search: joins a start and an end point to the waypoint graph of their floors.
 */
public class GraphBuilder {

	/**
	 * Works on a copy of the waypoints and their links, so the building's graph stays as loaded.
	 * The start gets a link to the nearest waypoint of its floor, and the nearest waypoint of the
	 * end's floor a link to the end, each costing the straight distance in metres.
	 *
	 * @return the start and the end vertex, in that order
	 */
	public static WayPoint[] integratePoints(List<WayPoint> wayPoints, MapPoint start, Floor startFloor,
			MapPoint end, Floor endFloor) {
		Map<WayPoint, WayPoint> copies = new IdentityHashMap<WayPoint, WayPoint>();
		for (WayPoint wp : wayPoints) {
			copies.put(wp, vertex(wp.getMapPoint(), wp.getFloor()));
			copies.get(wp).setId(wp.getId());
		}
		for (WayPoint wp : wayPoints) {
			for (WaypointLink link : wp.getConnections()) {
				if (copies.containsKey(link.getTo())) {
					link(copies.get(wp), copies.get(link.getTo()), link.getCost());
				}
			}
		}
		WayPoint startVertex = vertex(start, startFloor);
		WayPoint endVertex = vertex(end, endFloor);
		WayPoint first = nearest(copies.values(), start, startFloor);
		if (first != null) {
			link(startVertex, first, distanceMetres(start, first.getMapPoint()));
		}
		WayPoint last = nearest(copies.values(), end, endFloor);
		if (last != null) {
			link(last, endVertex, distanceMetres(last.getMapPoint(), end));
		}
		return new WayPoint[] { startVertex, endVertex };
	}

	private static WayPoint vertex(MapPoint point, Floor floor) {
		WayPoint wp = new WayPoint();
		wp.setMapPoint(point);
		wp.setFloor(floor);
		return wp;
	}

	private static void link(WayPoint from, WayPoint to, double cost) {
		WaypointLink link = new WaypointLink();
		link.setFrom(from);
		link.setTo(to);
		link.setCost(cost);
		from.addConnection(link);
	}

	/** The waypoint of the floor nearest to the point, or null when the floor has none. */
	private static WayPoint nearest(Iterable<WayPoint> wayPoints, MapPoint point, Floor floor) {
		WayPoint nearest = null;
		for (WayPoint wp : wayPoints) {
			if (wp.getFloor() != null && wp.getFloor().getId() == floor.getId() && (nearest == null
					|| distanceMetres(point, wp.getMapPoint()) < distanceMetres(point, nearest.getMapPoint()))) {
				nearest = wp;
			}
		}
		return nearest;
	}

	private static double distanceMetres(MapPoint a, MapPoint b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()) / 1000;
	}
}
