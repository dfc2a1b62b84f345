/*
 * Handles messages that add or remove location listeners and switch updates on or off for client
 * sessions, each found by the message's replyTo in a shared map. Registering a listener sends the
 * new listener the current building, last floor and position, and an error if the sender is not
 * initialized, then starts the location provider. The provider stops only once no session has any
 * listeners left. A session's running flag and its listener set together decide whether its
 * simulator runs.
 */
package com.norlavik.service;

import android.os.Message;
import android.os.Messenger;

import com.norlavik.service.handlers.LocalizationTask;
import com.norlavik.model.Floor;
import com.norlavik.shared.Coordinate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationListenerHandler {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private LocationClientNotifier sender;
	private LocalizationTask locationProvider;
	private Map<Messenger, ClientSession> clients;

	public LocationListenerHandler(LocalizationTask locationProvider, LocationClientNotifier sender, Map<Messenger, ClientSession> clients) {
		this.locationProvider = locationProvider;
		this.sender = sender;
		this.clients = clients;
	}

	/**
	 * The listener Messenger comes from the "listener" parcelable in the message data. The
	 * simulator starts only when the session is running and now has listeners, checked while
	 * holding the simulator lock.
	 */
	void addLocationListener(Message msg) {
		ClientSession client = clients.get(msg.replyTo);
		if (client == null) {
			log.warn("cant register location listener: client null");
			return;
		}
		Messenger messenger = (Messenger) msg.getData().getParcelable("listener");
		log.debug("added location listener for " + msg.replyTo);
		registerListener(client, messenger);
		if (client.running) {
			synchronized (client.simulator) {
				if (!client.clients.isEmpty()) {
					client.simulator.start();
				}
			}
		}
	}

	private void registerListener(ClientSession client, Messenger messenger) {
		// Holding the sender lock keeps the building, last coordinate and initialized state steady
		// while the snapshot is sent to the new listener.
		synchronized (sender) {
			client.clients.add(messenger);
			BuildingCache buildingCache = sender.getBuilding();
			// send the current building if one is loaded
			if (buildingCache != null && buildingCache.getBuilding() != null) {

					sender.sendToClient(messenger, LocationClientNotifier.createBuildingMessage(buildingCache));

			}
			Coordinate loc = sender.getLastCoordinate();
			if (loc != null) {
				Map<Integer, Floor> floors = buildingCache.getBuilding().getFloors();
				// The floor is looked up by the key equal to loc.z; when no key matches, the floor
				// message carries null.
				Floor activeFloor = floors.get(loc.z);
				sender.sendToClient(messenger, LocationClientNotifier.createFloorMessage(loc, activeFloor));
				sender.sendToClient(messenger, LocationClientNotifier.createPositionMessage(loc, sender.getFloor()));
			}
			if (!sender.isInitialized()) {
				sender.sendToClient(messenger, LocationClientNotifier.createErrorMessage());
			}
		}

		// Runs on every registration and outside the sender lock.
		locationProvider.startLocating();

	}

	void removeLocationListener(Message msg) {
		Messenger messenger = (Messenger) msg.getData().getParcelable("listener");
		ClientSession client = clients.get(msg.replyTo);
		if (client == null) {
			log.warn("cant remove location listener: client null");
			return;
		}
		log.debug("removed location listener for " + msg.replyTo);
		unregisterListener(client, messenger);
		if (client.running && client.clients.isEmpty()) {
			client.simulator.stop();
		}
	}

	/**
	 * After removal, all sessions are scanned: with two sessions where one still has a listener,
	 * the provider keeps running.
	 */
	private void unregisterListener(ClientSession client, Messenger messenger) {

		client.clients.remove(messenger);

		boolean stop = true;
		for (ClientSession sess : clients.values()) {
			if (!sess.clients.isEmpty()) {
				stop = false;
				break;
			}
		}
		if (stop) {
			locationProvider.stopLocating();
		}

	}

	void enableUpdates(Message msg) {
		ClientSession client = clients.get(msg.replyTo);
		if (client == null) {
			return;
		}
		client.running = true;
		// Starts the simulator even when the session has no listeners yet.
		client.simulator.start();
	}

	void disableUpdates(Message msg) {
		ClientSession client = clients.get(msg.replyTo);
		if (client == null) {
			return;
		}
		// running is cleared here, so a later addLocationListener does not start the simulator again.
		client.running = false;
		if (client.simulator == null) {
			return;
		}
		client.simulator.stop();
	}

}
