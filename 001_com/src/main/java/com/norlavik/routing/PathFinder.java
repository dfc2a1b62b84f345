package com.norlavik.routing;

import com.norlavik.model.WayPoint;
import com.norlavik.model.WaypointLink;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Finds the cheapest path through a waypoint graph (Dijkstra over the link costs).
 */
public class PathFinder {

	private static class Entry implements Comparable<Entry> {
		final WayPoint wayPoint;
		final double cost;

		Entry(WayPoint wayPoint, double cost) {
			this.wayPoint = wayPoint;
			this.cost = cost;
		}

		@Override
		public int compareTo(Entry other) {
			return Double.compare(cost, other.cost);
		}
	}

	/**
	 * @return the waypoints from start to end, both included; empty when end cannot be reached
	 */
	public List<WayPoint> findPath(WayPoint start, WayPoint end) {
		Map<WayPoint, Double> costs = new IdentityHashMap<WayPoint, Double>();
		Map<WayPoint, WayPoint> previous = new IdentityHashMap<WayPoint, WayPoint>();
		PriorityQueue<Entry> queue = new PriorityQueue<Entry>();
		costs.put(start, 0.0);
		queue.add(new Entry(start, 0.0));
		while (!queue.isEmpty()) {
			Entry entry = queue.poll();
			if (entry.wayPoint == end) {
				break;
			}
			if (entry.cost > costs.get(entry.wayPoint)) {
				continue;
			}
			for (WaypointLink link : entry.wayPoint.getConnections()) {
				WayPoint next = link.getTo();
				double cost = entry.cost + link.getCost();
				if (next != null && (!costs.containsKey(next) || cost < costs.get(next))) {
					costs.put(next, cost);
					previous.put(next, entry.wayPoint);
					queue.add(new Entry(next, cost));
				}
			}
		}
		LinkedList<WayPoint> path = new LinkedList<WayPoint>();
		if (costs.containsKey(end)) {
			for (WayPoint wp = end; wp != null; wp = previous.get(wp)) {
				path.addFirst(wp);
			}
		}
		return path;
	}
}
