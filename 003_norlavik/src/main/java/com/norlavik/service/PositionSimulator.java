/*
 * Fakes location updates for a session. A background thread wakes every updateIntervalMs, fetches
 * the current building from the notifier and, when a building is loaded and at least one client is
 * bound, picks a floor and a position on it. It sends that position plus four nearby candidates to
 * the notifier. start() and stop() manage the single thread, and the last coordinate is kept
 * between rounds so each position steps from the one before.
 */
package com.norlavik.service;

import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Random;

public class PositionSimulator {

	private final ClientSession session;
	private final Random random = new Random();
	/**
	 * Volatile so a value set from another thread is used at the simulation thread's next sleep.
	 */
	private volatile int updateIntervalMs = 3000;
	private SimulationThread thread;
	private int nextDelayMs;
	private Coordinate lastCoordinate;
	private BuildingCache cache;
	private LocationClientNotifier locationService;

	public PositionSimulator(ClientSession session, LocationClientNotifier locationService) {
		this.session = session;
		this.locationService = locationService;
	}

	/**
	 * Keeps a value inside 0..floor width in mm: with width 5000, -20 becomes 0 and 5300 becomes
	 * 5000.
	 */
	private int clampX(int val, Floor floor) {
		if (val < 0) {
			return 0;
		} else if (val > floor.getMmWidth()) {
			return floor.getMmWidth();
		} else {
			return val;
		}
	}

	private int clampY(int val, Floor floor) {
		if (val < 0) {
			return 0;
		} else if (val > floor.getMmHeight()) {
			return floor.getMmHeight();
		} else {
			return val;
		}
	}

	/**
	 * Sets the update interval for the mock localization service.
	 *
	 * @param intervalMs the interval in ms
	 */
	public void setUpdateIntervalMs(int intervalMs) {
		updateIntervalMs = intervalMs;
	}

	/**
	 * Starts the internal simulation thread.
	 */
	public void start() {
		// A second start() while the thread is alive does nothing.
		if (thread != null && thread.isAlive()) {
			return;
		}

		thread = new SimulationThread();
		thread.start();
	}

	/**
	 * Stops the internal simulation thread.
	 */
	public void stop() {
		if (thread == null) {
			return;
		}

		// Clearing the flag and interrupting ends a pending sleep, so the loop exits promptly;
		// join then waits for it to finish.
		thread.running = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		thread = null;
	}

	/**
	 * The simulation thread.
	 */
	private class SimulationThread extends Thread {
		public SimulationThread() {
			super("EvalutationProvider");
		}

		private volatile boolean running = true;

		@SuppressWarnings("null")
		public void run() {
			int floorIndex = 0;
			long floorChangeThreshold = 0L;
			Floor floor = null;
			while (running) {
				cache = locationService.getBuilding();
				try {
					Thread.sleep(updateIntervalMs);
				} catch (InterruptedException e) {
					// interrupted - re-check the running flag
					continue;
				}
				if (cache == null || cache.getBuilding() == null) {
					continue;
				} else if (session.clients.size() == 0) {
					continue;
				}

				floorIndex = (lastCoordinate == null) ? -1 : lastCoordinate.z;
				// A random floor is drawn when there is no earlier coordinate or the last draw is
				// over 60 seconds old; otherwise the floor is looked up by the last coordinate's
				// z.
				if (floorIndex < 0 || floorChangeThreshold < System.currentTimeMillis() - 60000) {
					floorIndex = random.nextInt(cache.getBuilding().getFloors().size());
					floorChangeThreshold = System.currentTimeMillis();
					floor = (Floor) cache.getBuilding().getFloors().values().toArray()[floorIndex];
				} else {
					floor = cache.getBuilding().getFloors().get(floorIndex);
				}

				int newPosX;
				int newPosY;
				if (lastCoordinate == null) {
					newPosX = random.nextInt(floor.getMmWidth());
					newPosY = random.nextInt(floor.getMmHeight());
				} else {
					// Java's % keeps the sign, so each step is -999..999 mm: x 2000 with nextInt()
					// -1500 gives 2000 - 500 = 1500 before clamping.
					newPosX = lastCoordinate.x + random.nextInt() % 1000;
					newPosY = lastCoordinate.y + random.nextInt() % 1000;
					newPosX = clampX(newPosX, floor);
					newPosY = clampY(newPosY, floor);
				}

				// 500..4999 ms, passed along with the position.
				nextDelayMs = random.nextInt(4500) + 500;

				final Coordinate coord = new Coordinate(newPosX, newPosY, floor.getLevel());
				ArrayList<Coordinate> list = new ArrayList<Coordinate>();
				list.add(coord);

				// create some random candidates => x, y, no level!
				for (int i = 0; i < 4; ++i) {
					// Candidates spread up to 9999 mm either way from the new position, then are
					// clamped to the floor.
					int candX = newPosX + random.nextInt() % 10000;
					int candY = newPosY + random.nextInt() % 10000;
					candX = clampX(candX, floor);
					candY = clampY(candY, floor);

					list.add(new Coordinate(candX, candY, 0));
				}

				// Stored before the notifier calls, so the next round steps from this position.
				lastCoordinate = coord;

				locationService.updateCandidates(list);
				locationService.updatePosition(coord, nextDelayMs);

			}
		}
	}

}
