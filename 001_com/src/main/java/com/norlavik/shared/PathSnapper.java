package com.norlavik.shared;

import java.util.List;

/**
 * Snaps positions onto a route: a position within the threshold of a route segment on its floor
 * moves to the nearest point of that segment.
 */
public class PathSnapper {

	private final List<Coordinate> path;
	private final int thresholdMm;

	public PathSnapper(List<Coordinate> path, int thresholdMm) {
		this.path = path;
		this.thresholdMm = thresholdMm;
	}

	/**
	 * Returns a new coordinate on the route, or the given instance when no segment of its floor is
	 * within the threshold.
	 */
	public Coordinate snap(Coordinate position) {
		Coordinate best = position;
		double bestDistance = thresholdMm;
		for (int i = 0; i + 1 < path.size(); i++) {
			Coordinate a = path.get(i);
			Coordinate b = path.get(i + 1);
			if (a.z != position.z || b.z != position.z) {
				continue;
			}
			double dx = b.x - a.x;
			double dy = b.y - a.y;
			double lengthSquared = dx * dx + dy * dy;
			double t = lengthSquared == 0 ? 0
					: ((position.x - a.x) * dx + (position.y - a.y) * dy) / lengthSquared;
			t = Math.max(0, Math.min(1, t));
			double px = a.x + t * dx;
			double py = a.y + t * dy;
			double distance = Math.hypot(position.x - px, position.y - py);
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = new Coordinate((int) Math.round(px), (int) Math.round(py), position.z);
			}
		}
		return best;
	}
}
