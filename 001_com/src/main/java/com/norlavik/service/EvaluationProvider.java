/*
 * Simulates positions for connected clients. A background thread repeatedly fetches the current
 * building from the source, sleeps for the interval and, when clients are registered, picks a
 * floor and a coordinate. It then pushes that coordinate and four nearby candidates back to the
 * source. The last coordinate and the time of the last random floor pick carry over between
 * rounds, so positions drift in small steps and keep a floor for up to a minute. start creates a
 * thread only when none is alive, and stop clears its flag, interrupts the sleep and waits for it
 * to end.
 */
package com.norlavik.service;

import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Random;

public class EvaluationProvider {

    /**
     * Volatile because setIntervalMs runs on a caller thread while the worker reads the value on
     * every round.
     */
    private volatile int intervalMs = 3000;
    
    private final UserSession session;
    private final Random random = new Random();
    /**
     * Redrawn each round in the range 500 to 4999 and passed along with the position.
     */
    private int delayMs;
    private BuildingCache latestEvaluation;
    private LocationClientNotifier source;
    private EvaluationThread thread;
    private Coordinate lastCoordinate;
    
    public EvaluationProvider(UserSession session, LocationClientNotifier source) {
        this.session = session;
        this.source = source;
    }

    private class EvaluationThread extends Thread {
        private volatile boolean running = true;
        public EvaluationThread() {
            super("EvalutationProvider");
        }
        
        @Override
        public void run() {
            // The time of the last random floor pick. It is local, so every new thread starts
            // without a sticky floor.
            long stickyFloorTimestamp = 0;
            while(running) {
                // The building is fetched before the sleep, so a round works with data up to one
                // interval old.
                latestEvaluation = source.getBuilding();
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    // An interrupt skips the round, and the loop condition then sees the running
                    // flag that stop cleared.
                    continue;
                }
                if(latestEvaluation != null && latestEvaluation.getBuilding() != null) {
                    // With no registered clients nothing is computed or sent this round.
                    if(session.clients.size() == 0) continue;
                    int x = 0, y = 0;
                    // The z of the last coordinate holds the floor level, and it is used to look
                    // that floor up again.
                    int stickyFloor = lastCoordinate == null ? -1 : lastCoordinate.z;
                    Floor floor = null;
                    // Example: after a random pick at time 0, the same floor is reused until 60000
                    // ms have passed. If the level is missing from the floor map, a random floor
                    // is picked.
                    if(stickyFloor >= 0 && stickyFloorTimestamp >= System.currentTimeMillis() - 60000) {
                        floor = latestEvaluation.getBuilding().getFloors().get(stickyFloor);
                    }
                    if(floor == null) {
                        // The floor is chosen by position in the values array, and the timestamp
                        // is reset only here, not when the sticky floor is reused.
                        int r = random.nextInt(latestEvaluation.getBuilding().getFloors().size());
                        stickyFloorTimestamp = System.currentTimeMillis();
                        floor = (Floor) latestEvaluation.getBuilding().getFloors().values().toArray()[r];
                    }
                    if(lastCoordinate == null) {
                        // The first position is uniform over the floor, which needs mmWidth and
                        // mmHeight above zero.
                        x = random.nextInt(floor.getMmWidth());
                        y = random.nextInt(floor.getMmHeight());
                    } else {
                        //walk a little
                        x = lastCoordinate.x + (random.nextInt() % 1000);
                        y = lastCoordinate.y + (random.nextInt() % 1000);
                        x = clampX(x, floor);
                        y = clampY(y, floor);
                    }
                    delayMs = random.nextInt(4500) + 500;
                    final Coordinate loc = new Coordinate(x, y, floor.getLevel());
                    //now distribute around that primary coordinate
                    ArrayList<Coordinate> candidates = new ArrayList<Coordinate>();
                    candidates.add(loc);
                    // Four extra candidates within -9999..9999 of the primary point, each clamped
                    // and given z 0.
                    for(int i = 0; i < 4; i++) {
                        int dx = x + (random.nextInt() % 10000);
                        int dy = y + (random.nextInt() % 10000);
                        dx = clampX(dx, floor);
                        dy = clampY(dy, floor);
                        candidates.add(new Coordinate(dx, dy, 0));
                    }
                    // Stored before notifying, so the next round walks from this point.
                    lastCoordinate = loc;
                    source.updateCandidates(candidates);
                    source.updatePosition(loc, delayMs);
                }
            }
        }
    }

    /**
     * Keeps x within 0..mmWidth inclusive; clampY does the same with mmHeight.
     */
    private int clampX(int x, Floor floor) {
        if(x<0) x = 0;
        if(x > floor.getMmWidth()) x = floor.getMmWidth();
        return x;
    }

    private int clampY(int y, Floor floor) {
        if(y<0) y = 0;
        if(y> floor.getMmHeight()) y = floor.getMmHeight();
        return y;
    }

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }
    
    public void start() {
        // A thread that has already finished is replaced by a fresh one.
        if(thread != null && thread.isAlive()) return;
        thread = new EvaluationThread();
        thread.start();
    }
    
    public void stop() {
        if(thread == null) return;
        // The flag is cleared before the interrupt, so a thread woken from sleep exits instead of
        // starting another round.
        thread.running = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt status when the join itself is interrupted.
            Thread.currentThread().interrupt();
        }
        // Cleared so a later start always creates a new thread.
        thread = null;
    }
}
