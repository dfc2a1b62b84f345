package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.model.Floor;
import com.norlavik.model.Zone;
import com.norlavik.service.handlers.LocalizationTask;
import com.norlavik.shared.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the loaded building and sends building, floor, position, zone, orientation and candidate
 * messages to the location listeners of every session.
 */
public class LocationClientNotifier {

	private static final Logger logger = LoggerFactory.getLogger(LocationClientNotifier.class);

	private final Map<Messenger, UserSession> clients;
	private final ListeningExecutorService executor;
	private final LocalizationTask localizationTask;
	private volatile BuildingCache building;
	private volatile boolean cacheEnabled;
	private volatile Coordinate lastCoordinate;
	private volatile Floor floor;

	public LocationClientNotifier(Map<Messenger, UserSession> clients, ListeningExecutorService executor,
			LocalizationTask localizationTask) {
		this.clients = clients;
		this.executor = executor;
		this.localizationTask = localizationTask;
	}

	/**
	 * Opens the map database (the building file of the cache manager) in place of the building held
	 * so far, tells every listener and, if asked and the Worker runs localisation, starts locating.
	 */
	public void loadBuilding(File mapFile, boolean startLocating, Worker worker) {
		closeBuilding();
		BuildingCache cache = new BuildingCache(executor, mapFile);
		if (!cache.open()) {
			logger.error("could not open map {}", mapFile);
			cache.close();
			return;
		}
		building = cache;
		cacheEnabled = startLocating && worker.isRunLocalisation();
		broadcast(createBuildingMessage(cache));
		if (cacheEnabled) {
			localizationTask.startLocating();
		}
	}

	/**
	 * Stops locating, tells every listener that the building was left and closes its database.
	 */
	public void closeBuilding() {
		BuildingCache cache = building;
		if (cache == null) {
			return;
		}
		localizationTask.stopLocating();
		building = null;
		cacheEnabled = false;
		lastCoordinate = null;
		floor = null;
		Message m = createBuildingMessage(cache);
		m.what = MessageType.CLIENT_LEFT_BUILDING.ordinal();
		broadcast(m);
		cache.close();
	}

	public BuildingCache getBuilding() {
		return building;
	}

	public Coordinate getLastCoordinate() {
		return lastCoordinate;
	}

	public Floor getFloor() {
		return floor;
	}

	/**
	 * False until a building is loaded; a listener registered before gets createErrorMessage.
	 */
	public boolean isInitialized() {
		return building != null;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * A floor change (the coordinate's z is the floor level) is sent before the position.
	 */
	public void updatePosition(Coordinate coordinate, int accuracy) {
		BuildingCache cache = building;
		if (cache == null) {
			return;
		}
		Floor current = cache.getBuilding().getFloors().get(coordinate.z);
		if (lastCoordinate == null || lastCoordinate.z != coordinate.z) {
			broadcast(createFloorMessage(coordinate, current));
		}
		lastCoordinate = coordinate;
		floor = current;
		Message m = createPositionMessage(coordinate, current);
		m.getData().putInt("accuracy", accuracy);
		broadcast(m);
	}

	/**
	 * Names the engine reports are matched against the names of the building's zones.
	 */
	public void updateEnteredZones(List<String> zoneNames) {
		BuildingCache cache = building;
		if (cache == null) {
			return;
		}
		ArrayList<com.norlavik.library.model.Zone> entered = new ArrayList<com.norlavik.library.model.Zone>();
		for (List<Zone> zones : Arrays.asList(cache.getObstacleZones(), cache.getFloorZones(), cache.getPortalZones())) {
			for (int i = 0; zones != null && i < zones.size(); i++) {
				if (zoneNames.contains(zones.get(i).getName())) {
					entered.add(new com.norlavik.library.model.Zone(zones.get(i)));
				}
			}
		}
		Message m = Message.obtain(null, MessageType.CLIENT_ENTERED_ZONES.ordinal());
		m.getData().putParcelableArrayList("zones", entered);
		broadcast(m);
	}

	public void updateOrientation(float degrees) {
		Message m = Message.obtain(null, MessageType.CLIENT_ORIENTATION_UPDATE.ordinal());
		m.getData().putFloat("orientation", degrees);
		broadcast(m);
	}

	public void updateCandidates(List<Coordinate> candidates) {
		Message m = Message.obtain(null, MessageType.CLIENT_DEBUG.ordinal());
		m.getData().putSerializable("candidates", new ArrayList<Coordinate>(candidates));
		broadcast(m);
	}

	public void sendToClient(Messenger listener, Message message) {
		try {
			listener.send(message);
		} catch (RemoteException e) {
			logger.error("could not send to location listener " + listener, e);
		}
	}

	/**
	 * Each listener gets its own copy, since a Message can be sent only once.
	 */
	private void broadcast(Message message) {
		for (UserSession session : clients.values()) {
			for (Messenger listener : session.clients) {
				sendToClient(listener, Message.obtain(message));
			}
		}
	}

	public static Message createBuildingMessage(BuildingCache cache) {
		Message m = Message.obtain(null, MessageType.CLIENT_ENTERED_BUILDING.ordinal());
		m.getData().putParcelable("building", new com.norlavik.library.model.Building(cache.getBuilding(),
				BuildingDatabaseReader.isProximityMap(cache.getDatabase())));
		return m;
	}

	public static Message createFloorMessage(Coordinate coordinate, Floor floor) {
		Message m = Message.obtain(null, MessageType.CLIENT_CHANGED_FLOOR.ordinal());
		m.getData().putInt("number", coordinate.z);
		m.getData().putString("name", floor == null ? null : floor.getName());
		return m;
	}

	/**
	 * The listener reads only the coordinate (whose z is the floor level) and the accuracy, which
	 * updatePosition adds.
	 */
	public static Message createPositionMessage(Coordinate coordinate, Floor floor) {
		Message m = Message.obtain(null, MessageType.CLIENT_POSITION_UPDATE.ordinal());
		m.getData().putSerializable("coordinate", coordinate);
		return m;
	}

	public static Message createErrorMessage() {
		Message m = Message.obtain(null, MessageType.CLIENT_ERROR.ordinal());
		m.getData().putSerializable("error", new IndoorsException(ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED));
		return m;
	}
}
