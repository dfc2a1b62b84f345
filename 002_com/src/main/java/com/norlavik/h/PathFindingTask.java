/*
 * Finds a route between two map points on given floors. It first inserts both points into the
 * waypoint graph, then runs a path search between the two resulting vertices, logging how long
 * each step takes. The task can run directly through computePath or through call on an executor.
 */
package com.norlavik.h;

import com.norlavik.routing.GraphBuilder;
import com.norlavik.routing.PathFinder;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;

import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes a path locally and returns the resulting path.
 */
public class PathFindingTask implements Callable {

    private static final Logger LOGGER = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private List<WayPoint> waypoints;
    private MapPoint start;
    private MapPoint end;
    private Floor startFloor;
    private Floor endFloor;

    public PathFindingTask(List<WayPoint> waypoints, MapPoint start, MapPoint end,
                           Floor startFloor, Floor endFloor) {
        this.waypoints = waypoints;
        this.start = start;
        this.end = end;
        this.startFloor = startFloor;
        this.endFloor = endFloor;
    }

    public List<WayPoint> computePath() {
        double begin = System.currentTimeMillis();
        double beginGraph = System.currentTimeMillis();

        //Integrate the start and end points into the graph as vertices.
        WayPoint[] startAndEndVertices = GraphBuilder.integratePoints(waypoints, start, startFloor, end,
                endFloor);
        // Times are taken in milliseconds and divided by 1000.0, so a 250 ms step logs as 0.25.
        LOGGER.debug(
                "integrate points to graph took: " + (System.currentTimeMillis() - beginGraph) /
                        1000.0);

        double beginPathFinder = System.currentTimeMillis();
        List<WayPoint> path;
        //Locate path from start waypoint to end waypoint
        path = new PathFinder().findPath(startAndEndVertices[0],
                startAndEndVertices[1]);
        LOGGER.debug("pathfinder took: " + (System.currentTimeMillis() - beginPathFinder) / 1000.0 +
                "s");


        return path;
    }

    @Override
    public Object call() {
        // Returns the same List<WayPoint> as computePath, typed as Object because Callable is raw
        // here.
        return computePath();
    }
}
