/*
 * Bridges WiFi and BLE producer sources to IRadioProvider listeners. The constructor registers a
 * priority listener on ClaimManager.INSTANCE. initialize() must then run before setRadioPriority
 * or release(), because it chooses sources by platform feature, takes a claim from the platform,
 * attaches a packet handler to the platform event hub and builds one RadioReceiver per radio type.
 * Packets reaching the handler become listener callbacks, and ClaimManager priority changes update
 * currentPriority and are passed on for every receiver. release() undoes the registration, closes
 * the claim and clears the reserved flags.
 */
package com.norlavik.radio;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norlavik.events.AbstractNode;
import com.norlavik.bluetooth.packets.Packet;
import com.norlavik.locator.IRadioProvider;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioPriority;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioScanType;
import com.norlavik.locator.RadioStatus;
import com.norlavik.locator.RadioType;
import com.norlavik.model.Networktype;
import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.PriorityClaim;
import com.norlavik.bluetooth.PriorityListener;
import com.norlavik.bluetooth.Producer;
import com.norlavik.service.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the platform scan pipeline to IRadioProvider. Each supported radio type gets a
 * RadioReceiver keyed by producer id, and Packets are passed on to the registered
 * listeners.
 */
public final class RadioSourceProvider extends IRadioProvider {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
	private Context context;
	/**
	 * Guarded by locking the list itself; addListener, removeListener, release, the packet handler
	 * and the priority listener all synchronize on it.
	 */
	private List<IRadioProviderListener> listeners;
	/**
	 * RADIO_BLUETOOTH_LE and RADIO_IBEACON both map to the same bluetoothSource, so one Producer
	 * can appear here twice.
	 */
	private Map<RadioType, Producer> sourcesByType;
	/**
	 * The iBeacon receiver sits at the BLE producer id + 1; handle() uses this map to look up the
	 * receiver for each packet.
	 */
	private Map<Long, RadioReceiver> receiversById;
	private PriorityClaim radioScheduler;
	private ProducerPacketHandler packetHandler;
	private PriorityChangeListener priorityListener;
	private WifiSource wifiSource;
	private BluetoothSource bluetoothSource;
	/**
	 * Null until the first ClaimManager priority callback, and written only by
	 * PriorityChangeListener.
	 */
	private RadioPriority currentPriority;
	private ClaimManager platform;
	
	/**
	 * Either source may be null, and initialize() then skips that radio type. The priority
	 * listener is registered on ClaimManager.INSTANCE, not on the platform passed in, and is
	 * removed again in release().
	 */
	public RadioSourceProvider (Context context, ClaimManager platform, BluetoothSource androidBluetoothSource, WifiSource androidWifiSource){
		this.context = context;
		this.platform = platform;
		this.wifiSource = androidWifiSource;
		this.bluetoothSource = androidBluetoothSource;	
		
		this.listeners = new LinkedList<IRadioProviderListener>();
		this.sourcesByType = new HashMap<RadioType, Producer>();
		this.receiversById = new HashMap<Long, RadioReceiver>(); // keyed by producerId
		
		priorityListener = new PriorityChangeListener();
		ClaimManager.INSTANCE.getPriorityListeners().add(priorityListener);
	}
	
	public RadioStatus initialize (){
		PackageManager packageManager = context.getPackageManager();

		if (packageManager.hasSystemFeature (PackageManager.FEATURE_WIFI)) {
			if (wifiSource != null) {
				logger.debug("device supports WiFi");
				sourcesByType.put(RadioType.RADIO_WIFI, wifiSource);
			}
		}
		if (packageManager.hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE)){
			if (bluetoothSource != null) {	
				logger.debug("device supports BLE");
				sourcesByType.put(RadioType.RADIO_BLUETOOTH_LE, bluetoothSource);
				sourcesByType.put(RadioType.RADIO_IBEACON, bluetoothSource);
			}
		}
			
		// setRadioPriority returns RADIO_FAIL_PERMANENT whenever this claim is not active.
		radioScheduler = platform.claim(5000, ClaimPriority.PRIORITY_OPPORTUNISTIC);
		
		packetHandler = new ProducerPacketHandler();
		// From here on, Packets published on the platform event hub reach
		// ProducerPacketHandler.handle and from there the listeners.
		packetHandler.addChild(platform.getEventHub(), Packet.class);

		boolean error = false;
		for (Map.Entry<RadioType, Producer> e : sourcesByType.entrySet()){
			RadioType type = e.getKey();
			Producer source = e.getValue();
			RadioReceiver receiver = null;
			RadioScanType scanType = RadioScanType.RADIO_PLATFORM_SCANS;
			// The WiFi receiver name; the BLE branch replaces it with the BLE device id.
			String devAddress = DeviceInfo.getDeviceId();
			long producerId;

			// Both BLE entries share one BluetoothSource, so this branch runs twice for it and
			// reserves the same source both times.
			if (packageManager.hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE) && source instanceof BluetoothSource) {
				producerId = ((BluetoothSource) source).getSourceId();
				scanType = RadioScanType.RADIO_NO_SCANS;
				devAddress = DeviceInfo.getBleDeviceId();
				// iBeacon uses its own (virtual) receiver id next to the BLE one
				if (type == RadioType.RADIO_IBEACON){
					// For example, BLE source id 7 gives receiver 7 for BLE and receiver 8 for
					// iBeacon. handle relies on this +1 offset.
					producerId += 1;
				}
				((BluetoothSource) source).setReserved(true);
			} else if (source instanceof WifiSource) {
				producerId = ((WifiSource) source).getSourceId();
				((WifiSource) source).setReserved(true);
			} else {
				throw new RuntimeException ("unknown WifiSource added");
			}

			receiver = new RadioReceiver();
			// The receiver id keeps only the low 32 bits of producerId, while the map key stays
			// the full long.
			receiver.setReceiverId ((int) producerId);
			receiver.setRadioType(type);
			receiver.setScanType(scanType);
			receiver.setReceiverName(devAddress);			
			receiversById.put(producerId, receiver);
							
			// Each type is requested at OFF, which also sets its source reserved again. While
			// currentPriority is null, each call reaches the claim. If the claim is not active,
			// the call fails and marks an error.
			RadioStatus status = setRadioPriority(e.getKey(), RadioPriority.RADIO_PRIORITY_OFF);
			if (status != RadioStatus.RADIO_OK){
				logger.debug("failed to initialize type: {} with error code: {}", type, status);
				error = true;
			}
		}
		// A failing type does not stop the loop, so the remaining types are still set up, but the
		// whole call then reports failure.
		return error ? RadioStatus.RADIO_FAIL_NOT_INITIALIZED : RadioStatus.RADIO_OK;
	}

	
	public RadioStatus addListener(IRadioProviderListener listener) {
		boolean addSuccessful = false;
		
		// receiverAvailable for every receiver runs while the lock is held, and handle() takes the
		// same lock, so a new listener learns its receivers before it can get any data callback.
		synchronized (listeners){
			addSuccessful = listeners.add(listener);
			for (Map.Entry<Long, RadioReceiver> e : receiversById.entrySet()){
				listener.receiverAvailable(e.getValue());
			}
		}
		return addSuccessful ? RadioStatus.RADIO_OK : RadioStatus.RADIO_FAIL_PERMANENT;
	}

	public RadioStatus removeListener(IRadioProviderListener listener) {
		boolean removalSuccessful = false;
		synchronized (listeners){
			removalSuccessful = listeners.remove(listener);
		}
		
		// False when the listener was never added or was already removed.
		if (!removalSuccessful){
			logger.error("Listener to be removed was not removed!");
			return RadioStatus.RADIO_FAIL_ILLEGAL_PARAMETER;
		} else {
			return RadioStatus.RADIO_OK;
		}
	}

	/**
	 * Checks run in order: an unknown type gives NO_SUCH_RADIO, an inactive claim gives
	 * FAIL_PERMANENT, and a priority equal to currentPriority returns OK with no change.
	 * currentPriority is shared by all types, so a request for one type can be skipped because of
	 * another type's level.
	 */
	public RadioStatus setRadioPriority(RadioType type, RadioPriority priority) {
		Producer source = sourcesByType.get(type);
		if ( source == null){
			return RadioStatus.RADIO_FAIL_NO_SUCH_RADIO;
		}

		if ( !radioScheduler.isActive()){
			return RadioStatus.RADIO_FAIL_PERMANENT;
		}
		
		if (currentPriority == priority){
			logger.debug("equal priority: {} requested again for type: {}; doing nothing", priority, type);
			return RadioStatus.RADIO_OK;
		}
		
		// The lowest level, RADIO_PRIORITY_OFF (opportunistic), marks the source reserved, shown as
		// ignoreClaims in describe(); any higher priority clears the flag.
		boolean ignoreClaims = priority == RadioPriority.RADIO_PRIORITY_OFF;		

		// BLE and iBeacon share one source, so changing either one changes the reserved flag of
		// both.
		if (type == RadioType.RADIO_BLUETOOTH_LE || type == RadioType.RADIO_IBEACON){
			bluetoothSource.setReserved(ignoreClaims);
		} else if (type == RadioType.RADIO_WIFI){
			wifiSource.setReserved(ignoreClaims);
		}
		
		ClaimPriority scanPriority = toScanPriority(priority);
		// currentPriority is not set here. It changes only when ClaimManager reports the new
		// priority through PriorityChangeListener.
		radioScheduler.requestPriority(scanPriority);
		return RadioStatus.RADIO_OK;
	}

	private ClaimPriority toScanPriority(RadioPriority priority) {
		switch (priority){
		case RADIO_PRIORITY_OFF : 
			return ClaimPriority.PRIORITY_OPPORTUNISTIC;
		case RADIO_PRIORITY_NORMAL :
			return ClaimPriority.PRIORITY_NORMAL;
		case RADIO_PRIORITY_HIGH :
			return ClaimPriority.PRIORITY_HIGH;
		default: 
			throw new IllegalArgumentException("unknown RadioPriority: " + priority);
		}
	}
	
	
	/**
	 * BACKGROUND, OPPORTUNISTIC and OFF all map to RADIO_PRIORITY_OFF, which maps back to
	 * OPPORTUNISTIC, so converting back does not restore BACKGROUND and OFF.
	 */
	private RadioPriority toRadioPriority(ClaimPriority scanPriority) {
		switch (scanPriority){
		case PRIORITY_BACKGROUND : //treated as OPPORTUNISTIC
		case PRIORITY_OPPORTUNISTIC : 
			return RadioPriority.RADIO_PRIORITY_OFF;
		case PRIORITY_OFF: 
			return RadioPriority.RADIO_PRIORITY_OFF;
		case PRIORITY_NORMAL :
			return RadioPriority.RADIO_PRIORITY_NORMAL;
		case PRIORITY_HIGH :
			return RadioPriority.RADIO_PRIORITY_HIGH;
		default:
			throw new IllegalArgumentException("unknown Priority: " + scanPriority);
		}
	}

	/**
	 * The reserved flag of each source is shown as ignoreClaims.
	 */
	public String describe(){
		return (new StringBuilder()).append("[currentPriority=").append(currentPriority).append(", androidWifiSource-ignoreClaims=")
				.append(wifiSource.isReserved()).append(", androidBluetoothSource-ignoreClaims=").append(bluetoothSource.isReserved()).append("]").toString();
	}

	public void release (){
		// Removes the priority listener first, so that no priority callback reaches listeners that
		// are about to be cleared.
		ClaimManager.INSTANCE.getPriorityListeners().remove(priorityListener);
		synchronized (listeners){
			int listenerSize = listeners.size();
			if (listenerSize > 0){
				logger.error("{} listeners still registered!", listenerSize);
				listeners.clear();
			}
		}
		// Only a log entry. The claim is closed below whatever the priority is.
		if (currentPriority != RadioPriority.RADIO_PRIORITY_OFF){
			logger.error("radio still running with a priority higher than opportunistic");
		}
		// Detaches the handler from the event hub, so no more packets reach the listeners.
		packetHandler.detachAll();
		radioScheduler.close();
		// Clears the reserved flags that initialize() and setRadioPriority set.
		if (bluetoothSource != null)
			bluetoothSource.setReserved(false);
		if (wifiSource != null)
			wifiSource.setReserved(false);
	}

	private final class ProducerPacketHandler extends AbstractNode<Packet, ClaimEvent> {
		@Override
		public boolean handle(Packet packet) {
			synchronized (listeners){
				// With no listeners, the packet is reported as not handled and is not inspected.
				if (RadioSourceProvider.this.listeners.isEmpty()){
					return false;
				}
			}
			
			boolean success = true;
			long producerId = packet.getProducerId();
			// A producer id with no receiver, for example a source added after initialize(), is
			// logged and rejected.
			RadioReceiver receiver = receiversById.get(producerId);
			if (receiver == null) {
				logger.debug("unknown producerId: {}", producerId);
				return false;
			}

			if (packet instanceof BeaconEvent) { 
				BeaconEvent p_to_use = (BeaconEvent) packet;
				RadioData radioDataPacket = new RadioData();
				radioDataPacket.setSsid(p_to_use.ssid);
				// With BLE producer id 7, an iBeacon event is delivered under receiver 8 instead
				// of receiver 7.
				if (p_to_use.networkType == Networktype.IBEACON){
					//for iBeacon data the (virtual) iBeacon RadioReceiver is used
					receiver = receiversById.get(producerId+1);
				}
				
				radioDataPacket.setBssid(p_to_use.bssid);
				radioDataPacket.setRssi(p_to_use.rssi);
				radioDataPacket.setTimestamp(p_to_use.timestamp);
				synchronized (listeners){
					for (IRadioProviderListener listener : listeners){
						// Listeners get the receiver id, not the producer id from the packet.
						listener.gotData(radioDataPacket, receiver.getReceiverId());
					}
				}
			} else if (packet instanceof ProducerEvent) {
				ProducerEvent p_to_use = (ProducerEvent) packet;
				switch (p_to_use.type){
				case PRODUCER_ARRIVED:
					synchronized (listeners){
						for (IRadioProviderListener listener : listeners){
							listener.receiverAvailable(receiver);
						}
					}
					break;
				case PRODUCER_LEFT:
					synchronized (listeners){
						for (IRadioProviderListener listener : listeners){
							listener.receiverUnavailable(receiver.getReceiverId());
						}
					}
					break;
				case SCAN_FINISHED:
					synchronized (listeners){
						for (IRadioProviderListener listener : listeners){
							listener.scanFinished(receiver.getReceiverId());
						}
					}
					break;
				default:
					// Only an unlisted event type gives false. Packets that are neither
					// BeaconEvent nor ProducerEvent fall through and report success without any
					// callback.
					success = false;
					break;
				}
			}
			return success;
		}
	}
	
	private class PriorityChangeListener implements PriorityListener {
		@Override
		public void onPriorityChanged(ClaimPriority priority){
			// Updates the shared value that setRadioPriority compares new requests against.
			currentPriority = toRadioPriority(priority);
			synchronized (listeners){
				for (IRadioProviderListener listener : listeners){
					// Each listener gets one call per receiver, so the BLE and iBeacon receivers
					// are both reported for one change.
					for (RadioReceiver receiver : receiversById.values()){
						logger.debug("calling receiverSwitchedRadioPriority");
						listener.receiverSwitchedRadioPriority(currentPriority, receiver.getReceiverId());
					}
				}
			}
		}
	}
}
