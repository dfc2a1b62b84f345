/*
 * Computes a route between two map points over a list of waypoints, so it can run as a Callable.
 * findPath first merges the start and end points into the waypoint graph through GraphBuilder. It
 * then asks PathFinder for the path between the two resulting nodes and logs how long each phase
 * took.
 */
package com.norlavik.tasks;

import com.norlavik.routing.GraphBuilder;
import com.norlavik.routing.PathFinder;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathFinderTask implements Callable<List<WayPoint>>{
	
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	
	private List<WayPoint> wayPoints;
	private MapPoint startPoint, endPoint;
	private Floor startFloor, endFloor;
	

	public PathFinderTask(List<WayPoint> wayPoints, MapPoint startPoint, MapPoint endPoint, Floor startFloor, Floor endFloor) {
		super();
		this.wayPoints = wayPoints;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.startFloor = startFloor;
		this.endFloor = endFloor;
	}

	public List<WayPoint> findPath(){
		double start = System.currentTimeMillis();
		double graphStart = System.currentTimeMillis();
		// Null waypoints give a null path before any graph work.
		if(this.wayPoints == null){
			return null;
		}		
		// Element 0 is used as the path start and element 1 as its end.
		WayPoint[] pair = GraphBuilder.integratePoints(this.wayPoints, this.startPoint, this.startFloor, this.endPoint, this.endFloor);
		// Millisecond differences are divided by 1000, so the log shows seconds.
		logger.debug("integrate points to graph took: " + ((System.currentTimeMillis() - graphStart) / 1000));
		double pathfinder = System.currentTimeMillis();
		PathFinder pf = new PathFinder();
		List<WayPoint> path = pf.findPath(pair[0], pair[1]);
		logger.debug("pathfinder took: " + ((System.currentTimeMillis() - pathfinder) / 1000) + "s");
		return path;
	}
	
	@Override
	public List<WayPoint> call() {
		return findPath();
	}	
}
