/*
 * Tracks which Messenger listeners each client session has and ties the locating task to them.
 * addListener sends the newly registered listener the current building, floor, position and error
 * state, then asks the task to start locating. removeListener stops the task once no session in
 * the shared clients map has any listener left. activateClient and deactivateClient set each
 * session's started flag, which decides whether adding or removing listeners also starts or stops
 * that session's evaluation provider.
 */
package com.norlavik.service.handlers;

import android.os.Message;
import android.os.Messenger;

import com.norlavik.model.Floor;
import com.norlavik.service.BuildingCache;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.UserSession;
import com.norlavik.shared.Coordinate;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationListenerManager {

	/**
	 * The anonymous class's enclosing class is LocationListenerManager, so the logger is named
	 * after it without naming the class literal.
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	
	private LocalizationTask task;
	private LocationClientNotifier service;
	private Map<Messenger, UserSession> clients;
	
	public LocationListenerManager(LocalizationTask task, LocationClientNotifier service, Map<Messenger, UserSession> clients) {
		this.task = task;
		this.service = service;
		this.clients = clients;
	}

	/**
	 * Sessions are looked up by the sender's replyTo Messenger. The listener to register is a
	 * different Messenger, carried in the "listener" bundle entry.
	 */
	public void addListener(Message msg) {
		UserSession userSession = clients.get(msg.replyTo);
		if (userSession == null) {
			logger.warn("cant register location listener: client null");
			return;
		}

		Messenger listener = (Messenger) msg.getData().getParcelable("listener");
		logger.debug("added location listener for " + msg.replyTo);
		registerListener(userSession, listener);
		// The evaluation provider is only started here for a session that activateClient has
		// already marked as started.
		if (userSession.started) {
			synchronized (userSession.evaluationProvider) {
				if (!userSession.clients.isEmpty())
					userSession.evaluationProvider.start();
			}
		}
	}

	private void registerListener(UserSession userSession, Messenger listener) {
		// Holding the service lock keeps the snapshot of building, last coordinate and floor
		// consistent for this listener, in that order. startLocating runs after the lock is
		// released and only posts work.
		synchronized(service) {
			userSession.clients.add(listener);
			
			// build state
			BuildingCache building = service.getBuilding();
			if (building != null && building.getBuilding() != null)
				service.sendToClient(listener, LocationClientNotifier.createBuildingMessage(building));
	
			Coordinate coordinate = service.getLastCoordinate();
			if (coordinate != null) {
				if (building != null && building.getBuilding() != null) {
					Map<Integer, Floor> floors = building.getBuilding().getFloors();
					service.sendToClient(listener,
							LocationClientNotifier.createFloorMessage(coordinate, floors.get(coordinate.z)));
				}
				service.sendToClient(listener,
						LocationClientNotifier.createPositionMessage(coordinate, service.getFloor()));
			}
			if (!service.isInitialized()) {
				// A listener that joins before the service is initialized gets an error message as
				// well as any state above.
				service.sendToClient(listener, LocationClientNotifier.createErrorMessage());
			}
		}
		task.startLocating();
	}

	public void removeListener(Message msg) {
		Messenger listener = (Messenger) msg.getData().getParcelable("listener");
		
		UserSession userSession = clients.get(msg.replyTo);
		if (userSession == null) {
			logger.warn("cant remove location listener: client null");
			return;
		}
		logger.debug("removed location listener for " + msg.replyTo);
		unregisterListener(userSession, listener);
		
		// The provider is stopped only when the session is started and this removal left it with
		// no listeners.
		if (userSession.started && userSession.clients.isEmpty()) {
			userSession.evaluationProvider.stop();
		}
	}

	private void unregisterListener(UserSession userSession, Messenger listener) {
		userSession.clients.remove(listener);
		boolean any = false;
		// Locating stops only when every session in the map has no listeners. For example, session
		// A is now empty but session B still has one, so the task keeps running.
		for (UserSession other : clients.values()) {
			if (!other.clients.isEmpty()) {
				any = true;
				break;
			}
		}
		if(!any) {
			task.stopLocating();
		}
	}
	
	public void activateClient(Message msg) {
		UserSession userSession = clients.get(msg.replyTo);
		if (userSession == null)
			return;
		userSession.started = true;
		// Starts the provider even if the session has no listeners yet. addListener only adds the
		// emptiness check.
		userSession.evaluationProvider.start();
 	}
	
	/**
	 * Stops the provider and clears started, so a later listener does not start it again.
	 */
	public void deactivateClient(Message msg) {
		UserSession userSession = clients.get(msg.replyTo);
		if (userSession == null)
			return;
		userSession.started = false;
		if(userSession.evaluationProvider == null)
			return;
		userSession.evaluationProvider.stop();
 	}

}
