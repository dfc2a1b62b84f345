/*
 * Gives every IndoorsLocationListener method an empty body so subclasses override only what they
 * need, and turns service messages into those listener calls. Each adapter owns an AdapterHandler
 * on the main looper. handleMessage treats the message's what as a MessageType ordinal, unpacks
 * the Bundle, and calls either the wrapped listener, when one was passed to the package
 * constructor, or the adapter's own method. The handler holds the adapter weakly, so messages that
 * arrive after the adapter has been collected are logged and dropped.
 */
package com.norlavik.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple listener that can be used instead of implementing the whole interface
 */
public class IndoorsLocationAdapter implements IndoorsLocationListener {

	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	/**
	 * Set only by the package-private constructor; when non-null it receives each forwarded event
	 * except CLIENT_DEBUG, which goes to the adapter's own candidateSpread.
	 */
	private IndoorsLocationListener listener;

	public IndoorsLocationAdapter() {
	}

	/**
	 * Wraps an existing listener, so the handler forwards events to it instead of to this
	 * adapter's empty methods.
	 */
	IndoorsLocationAdapter(IndoorsLocationListener listener) {
		this.listener = listener;
	}


	/**
	 * Initialized at construction, so each adapter has its own handler bound to the main looper.
	 */
	final AdapterHandler handler = new AdapterHandler(this);

	/**
	 * Called when the position has been updated
	 *
	 * @param coordinate the new position
	 * @param accuracy   the accuracy
	 */
	@Override
	public void positionUpdated(Coordinate coordinate, int accuracy) {

	}

	@Override
	public void orientationUpdated(float angle) {
	}

	@Override
	public void changedFloor(int newFloorLevel, String newFloorName) {
	}

	@Override
	public void buildingLoadingCanceled() {
	}

	@Override
	public void loadingBuilding(LoadingBuildingStatus status) {
	}

	/**
	 * Called when a building has been loaded
	 *
	 * @param building the loaded building
	 */
	@Override
	public void buildingLoaded(Building building) {
	}

	@Override
	public void leftBuilding(Building building) {
	}

	@Override
	public void onError(IndoorsException exception) {
	}


	/**
	 * ONLY FOR DEBUGGING - not recommend for production usage
	 *
	 * @param candidates
	 */
	public void candidateSpread(ArrayList<Coordinate> candidates) {
	}

	@Override
	public void enteredZones(List<Zone> zones) {
	}

	/**
	 * Static nested class with only a weak reference back to the adapter, so queued messages do
	 * not keep the adapter alive.
	 */
	private static class AdapterHandler extends Handler {
		private final WeakReference<IndoorsLocationAdapter> adapterRef;

		private AdapterHandler(IndoorsLocationAdapter adapter) {
			// Fixed to the main looper, so listener methods run on the main thread whichever
			// thread sends the message.
			super(Looper.getMainLooper());
			adapterRef = new WeakReference<IndoorsLocationAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			IndoorsLocationAdapter adapter = adapterRef.get();
			if (adapter == null) {//NOSONAR
				LOG.warn("location adapter has been cleared " + MessageType.values()[msg.what]);
				return;
			}
			// msg.what must be a valid MessageType ordinal; otherwise the values() lookup throws
			// ArrayIndexOutOfBoundsException.
			switch (MessageType.values()[msg.what]) {
				case CLIENT_POSITION_UPDATE:
					Coordinate c = (Coordinate) bundle.getSerializable("coordinate");
					// Keys must match those the sender wrote; a missing int key reads as 0 and a
					// missing object key as null.
					int accuracy = bundle.getInt("accuracy");
					if (adapter.listener != null) {
						adapter.listener.positionUpdated(c, accuracy);
					} else {
						adapter.positionUpdated(c, accuracy);
					}
					break;
				case CLIENT_ORIENTATION_UPDATE:
					float angle = bundle.getFloat("orientation");
					if (adapter.listener != null) {
						adapter.listener.orientationUpdated(angle);
					} else {
						adapter.orientationUpdated(angle);
					}
					break;
				case CLIENT_CHANGED_FLOOR:
					int floorLevel = bundle.getInt("number");
					String floorName = bundle.getString("name");
					if (adapter.listener != null) {
						adapter.listener.changedFloor(floorLevel, floorName);
					} else {
						adapter.changedFloor(floorLevel, floorName);
					}
					break;
				case CLIENT_LOADING_BUILDING:
					// The status is rebuilt from four Bundle entries: phase, progress, step and
					// totalSteps.
					LoadingBuildingStatus status = new LoadingBuildingStatus();
					status.setPhase(bundle.getString("phase"));
					status.setProgress(bundle.getInt("progress"));
					status.setStep(bundle.getInt("step"));
					status.setTotalsteps(bundle.getInt("totalSteps"));
					if (adapter.listener != null) {
						adapter.listener.loadingBuilding(status);
					} else {
						adapter.loadingBuilding(status);
					}
					break;
				case CLIENT_ENTERED_BUILDING:
					// The class loader must be set before getParcelable so the Bundle can unparcel
					// Building; the Zone case below does the same.
					bundle.setClassLoader(Building.class.getClassLoader());
					Building building = bundle.getParcelable("building");
					if (adapter.listener != null) {
						adapter.listener.buildingLoaded(building);
					} else {
						adapter.buildingLoaded(building);
					}
					break;
				case CLIENT_LEFT_BUILDING:
					bundle.setClassLoader(Building.class.getClassLoader());
					Building leftBuilding = bundle.getParcelable("building");
					if (adapter.listener != null) {
						adapter.listener.leftBuilding(leftBuilding);
					} else {
						adapter.leftBuilding(leftBuilding);
					}
					break;
				case CLIENT_ENTERED_ZONES:
					bundle.setClassLoader(Zone.class.getClassLoader());
					ArrayList<Zone> zones = bundle.getParcelableArrayList("zones");
					if (adapter.listener != null) {
						adapter.listener.enteredZones(zones);
					} else {
						adapter.enteredZones(zones);
					}
					break;
				case CLIENT_DEBUG:
					// Unchecked cast; debug candidates go only to this adapter's candidateSpread,
					// even when a listener is wrapped.
					ArrayList<Coordinate> candidates = (ArrayList<Coordinate>) bundle.getSerializable("candidates");
					adapter.candidateSpread(candidates);
					break;
				case CLIENT_ERROR:
					if (adapter.listener != null) {
						// The exception travels as a Serializable under the key "error".
						adapter.listener.onError((IndoorsException) msg.getData().getSerializable("error"));
					} else {
						adapter.onError((IndoorsException) msg.getData().getSerializable("error"));
					}
					break;
				default:
					// Any other message type falls back to Handler's default handling.
					super.handleMessage(msg);
			}
		}
	}

}
