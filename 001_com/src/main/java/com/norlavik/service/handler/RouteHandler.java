/*
 * Computes a route between two map points for a client and replies with the waypoints as three
 * parallel int arrays. Before routing, four checks must pass, and any failure sends an error back
 * at once. The building must be loaded in the notifier, both floors must be found, both must have
 * walls, and the building's waypoint future must already be done. The path search runs on the
 * router executor. Its callback sends either CLIENT_ROUTING_SOLUTION or an error to replyTo.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.norlavik.library.IndoorsException;
import com.norlavik.model.Building;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.model.WayPoint;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.tasks.PathFinderTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteHandler extends BaseTask {
    
    private final static Logger logger = 
            LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    private final LocationClientNotifier notifier;
    /**
     * Executor that runs PathFinderTask. The ListenableFuture it returns is what allows a callback
     * here instead of a blocking get.
     */
    private final ListeningExecutorService router;

    public RouteHandler(Message message, 
            Worker worker,
            LocationClientNotifier notifier,
            ListeningExecutorService router) {
        super(message, worker);
        this.notifier = notifier;
        this.router = router;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        // Bundle.getInt returns 0 for an absent key, so a request missing coordinates uses 0 for
        // them rather than failing.
        final MapPoint start = new MapPoint(data.getInt("startX"), data.getInt("startY"));
        final MapPoint end = new MapPoint(data.getInt("endX"), data.getInt("endY"));

        BuildingCache building = notifier.getBuilding();
        if(building == null) {
            worker.sendError(replyTo, new IndoorsException("Routing: no building loaded"));
            return null;
        }
        
        Building myBuilding = building.getBuilding();
        // startZ and endZ are passed straight to getFloors().get. A null result is reported below
        // with both raw values.
        final Floor startFloor = myBuilding.getFloors().get(data.getInt("startZ"));
        final Floor endFloor = myBuilding.getFloors().get(data.getInt("endZ"));
        
        if (startFloor ==null || endFloor == null) {
            worker.sendError(replyTo, new IndoorsException("Routing: " +
                    "could not find floor level " + data.getInt("startZ") +
                    " or " + data.getInt("endZ")));
            return null;
        }
        
        if (startFloor.getWalls() == null || endFloor.getWalls() == null) {
            worker.sendError(replyTo, new IndoorsException("Routing: floor does not contain walls"));
            return null;
        }
        
        // Waypoint loading is not waited for. A building whose waypoints are still loading gets an
        // immediate error, and the client has to send the request again.
        if(!building.getWaypointsFuture().isDone()) {
            logger.debug("waypoints still loading");
            worker.sendError(replyTo, new IndoorsException( "Service is loading waypoints. Try again later."));
            return null;
        }
        
        List<WayPoint> points = null;
        try {
            // isDone was checked above, so get returns without waiting. It can still throw
            // ExecutionException if loading failed.
            points = building.getWaypointsFuture().get();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the thread's owner see the interruption. The
            // client gets no reply in this case.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            logger.debug(e.getMessage());
            worker.sendError(replyTo, new IndoorsException(e.getMessage()));
            return null;
        }
        // directExecutor runs the callback on whichever thread completes the future, so the reply
        // is sent from that thread and not from the thread that ran execute.
        Futures.addCallback(router.submit(new PathFinderTask(points , start, end, 
                startFloor, endFloor)), new FutureCallback<List<WayPoint>>() {

            @Override
            public void onSuccess(List<WayPoint> result) {
                // A null or empty result is reported to the client as "No route found".
                if (result != null && result.size() != 0) {
                    // Each waypoint fills the same index in all three arrays, so xs[i], ys[i] and
                    // zs[i] together give the i-th point. For example, a route of three waypoints
                    // on floor levels 0, 0 and 1 gives zs = {0, 0, 1}.
                    int[] xs = new int[result.size()];
                    int[] ys = new int[result.size()];
                    int[] zs = new int[result.size()];
                    int i = 0;
                    for (WayPoint wp : result) {
                        xs[i] = wp.getMapPoint().getX();
                        ys[i] = wp.getMapPoint().getY();
                        zs[i] = wp.getFloor().getLevel();
                        i++;
                    }
                    Message msg = Message.obtain(null,
                            MessageType.CLIENT_ROUTING_SOLUTION.ordinal());
                    Bundle b = new Bundle();
                    msg.setData(b);
                    b.putIntArray("xs", xs);
                    b.putIntArray("ys", ys);
                    b.putIntArray("zs", zs);
                    try {
                        // A failed send is only logged, and the client receives nothing.
                        replyTo.send(msg);
                    } catch (RemoteException e) {
                        logger.error("could not send routing reply message", e);
                    }
                } else {
                    logger.debug("no route found");
                    worker.sendError(replyTo, new IndoorsException("No route found"));                                        
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Any exception from PathFinderTask arrives here and reaches the client as an
                // IndoorsException with the same message.
                logger.debug("error calculating route", t);
                worker.sendError(replyTo, new IndoorsException(t.getMessage()));                    
            }
        }, MoreExecutors.directExecutor());
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
