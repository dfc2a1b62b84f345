/*
 * Exposes the Wi-Fi and BLE beacon producers through the IRadioProvider API. The constructor adds
 * a ClaimPriorityListener to ClaimManager.INSTANCE. initialize then picks radios by device
 * feature, takes one claim that all radios share, links a ProducerDispatcher to the manager's
 * event hub, records a RadioReceiver per producer and switches each radio off. Incoming packets
 * reach listeners through the dispatcher, and priority confirmations reach them through the
 * ClaimPriorityListener. initialize must run before setRadioPriority and shutdown, which use the
 * claim and dispatcher it creates.
 */
package com.norlavik.bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.Packet;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.events.AbstractNode;
import com.norlavik.events.Timestamped;
import com.norlavik.service.DeviceInfo;
import com.norlavik.locator.IRadioProvider;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioPriority;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioScanType;
import com.norlavik.locator.RadioStatus;
import com.norlavik.locator.RadioType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RadioProviderImpl extends IRadioProvider {
	private final static Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	private Context context;
	/**
	 * Guarded by its own monitor; every delivery loop and every add or remove holds it.
	 */
	private List<IRadioProviderListener> listeners;
	/**
	 * Filled in initialize, and only with radios the device supports whose source was supplied.
	 */
	private Map<RadioType, Producer> radios;
	/**
	 * Keyed by producer id as a long; the id stored inside each RadioReceiver is that value cast
	 * to int.
	 */
	private Map<Long, RadioReceiver> receivers;
	private ClaimManager manager;
	private PriorityClaim claim;
	private ProducerDispatcher wifiSource;
	/**
	 * Null until the first priority confirmation; only ClaimPriorityListener updates it.
	 */
	private RadioPriority currentPriority;
	private WifiSource androidWifiSource;
	private BluetoothBeaconSource bluetoothSource;
	private ClaimPriorityListener claimPriorityListener;

	private final class ProducerDispatcher extends AbstractNode<Timestamped, ClaimEvent> {

		/**
		 * src must be a Packet, or the cast throws ClassCastException. Returns false when no
		 * listener is registered, when the producer id is unknown or when a ProducerEvent type is
		 * unhandled; all other events return true.
		 */
		@Override
		public boolean handle(Timestamped src) {
			synchronized(listeners) {
				if(listeners.isEmpty()) return false;
			}

			long id = ((Packet) src).getProducerId();
			RadioReceiver data = receivers.get(id);

			if(data == null) {
				log.debug("unknown producerId: {}", id);
				return false;
			}

			// Beacon fields are copied into a fresh RadioData, which is tagged with the receiver
			// id of the producer that sent it.
			if(src instanceof BeaconEvent) {
				BeaconEvent b = (BeaconEvent) src;

				RadioData rd = new RadioData();
				rd.setSsid(b.ssid);
				rd.setBssid(b.bssid);
				rd.setRssi(b.rssi);
				rd.setTimestamp(b.timestamp);

				synchronized(listeners) {
					Iterator<IRadioProviderListener> it = listeners.iterator();
					while (it.hasNext()) {
						IRadioProviderListener l = it.next();
						// deliver event to listener
						l.gotData(rd, data.getReceiverId());
					}
				}
			} else if(src instanceof ProducerEvent) {
				ProducerEvent pe = (ProducerEvent) src;
				switch (pe.type) {
					case PRODUCER_ARRIVED:
						synchronized(listeners) {
							Iterator<IRadioProviderListener> it2 = listeners.iterator();
							while (it2.hasNext()) {
								IRadioProviderListener l = it2.next();
								l.receiverAvailable(data);
							}
						}
						break;
					case PRODUCER_LEFT:
						synchronized(listeners) {
							Iterator<IRadioProviderListener> it2 = listeners.iterator();
							while (it2.hasNext()) {
								IRadioProviderListener l = it2.next();
								l.receiverUnavailable(data.getReceiverId());
							}
						}
						break;
					// Only Wi-Fi receivers report finished scans; BLE scan ends are dropped but
					// still return true.
					case SCAN_FINISHED:
						if (data.getRadioType() == RadioType.RADIO_WIFI) {
							synchronized(listeners) {
								Iterator<IRadioProviderListener> it2 = listeners.iterator();
								while (it2.hasNext()) {
									IRadioProviderListener l = it2.next();
									l.scanFinished(data.getReceiverId());
								}
							}
						}
						break;
					default:
						return false;
				}
			}
			return true;
		}
	}

	private class ClaimPriorityListener implements PriorityListener {
		@Override
		public void onPriorityChanged(ClaimPriority priority) {
			// Confirmed claim priorities collapse to three radio priorities, and each listener
			// gets one call per receiver: two listeners and two receivers give four calls with the
			// same value.
			currentPriority = toRadioPriority(priority);
			synchronized (listeners) {
				Iterator<IRadioProviderListener> it = listeners.iterator();
				while (it.hasNext()) {
					IRadioProviderListener l = it.next();
					Iterator<RadioReceiver> itt = receivers.values().iterator();
					while (itt.hasNext()) {
						RadioReceiver radioReceiver = itt.next();
						log.debug("calling receiverSwitchedRadioPriority");
						l.receiverSwitchedRadioPriority(currentPriority, radioReceiver.getReceiverId());
					}
				}
			}
		}
	}

	public RadioProviderImpl(Context c, ClaimManager m, BluetoothBeaconSource bluetooth, WifiSource wifi) {
		context = c;
		manager = m;
		androidWifiSource = wifi;
		bluetoothSource = bluetooth;
		listeners = new LinkedList<IRadioProviderListener>();
		radios = new HashMap<RadioType, Producer>();
		receivers = new HashMap<Long, RadioReceiver>();
		claimPriorityListener = new ClaimPriorityListener();
		// Registered on the singleton rather than on m; shutdown removes it from the same
		// singleton list.
		ClaimManager.INSTANCE.getPriorityListeners().add(claimPriorityListener);
	}

	@Override
	public RadioStatus initialize() {
		PackageManager pm = context.getPackageManager();

		// add WiFi Source
		if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI) && androidWifiSource != null) {
			log.debug("device supports WiFi");
			radios.put(RadioType.RADIO_WIFI, androidWifiSource);
		}
		if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetoothSource != null) {
			log.debug("device supports BLE");
			radios.put(RadioType.RADIO_IBEACON, bluetoothSource);
		}
		// One claim with reserved age 5000 starts at OFF and is shared by every radio, so a
		// priority set for one type applies to the whole claim.
		claim = manager.claim(5000, ClaimPriority.PRIORITY_OFF );
		wifiSource = new ProducerDispatcher();
		wifiSource.addChild(manager.getEventHub(), Timestamped.class);

		boolean failed = false;

		for (Map.Entry<RadioType, Producer> e : radios.entrySet()) {
			RadioType type = e.getKey();
			Producer producer = e.getValue();

			long unique_receiver_id;
			RadioScanType scanType = RadioScanType.RADIO_PLATFORM_SCANS;
			String deviceName = DeviceInfo.getDeviceId();
			// BLE producers report their device id, use no scans and start with claims locked;
			// Wi-Fi producers report their producer id and start ignoring claims.
			if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && producer instanceof BluetoothBeaconSource) {
				// bluetooth is reported as a receiver without scans
				unique_receiver_id = ((BluetoothBeaconSource) producer).getDeviceId(); 
				scanType = RadioScanType.RADIO_NO_SCANS;
				deviceName = DeviceInfo.getBleDeviceId();
				((BluetoothBeaconSource) producer).setClaimsLocked(true);
			} else if (producer instanceof WifiSource) {
				unique_receiver_id = ((WifiSource) producer).getProducerId();
				// we ignore the Claims for WiFi
				((WifiSource) producer).setIgnoringClaims(true);
			} else {
				throw new RuntimeException("unknown WifiSource added");
			}
			RadioReceiver data = new RadioReceiver();
			// The cast keeps only the low 32 bits, so id 4294967298 becomes 2, while the map key
			// keeps the full long.
			data.setReceiverId((int) unique_receiver_id);
			data.setRadioType(type);
			data.setScanType(scanType);
			data.setReceiverName(deviceName);
			receivers.put(unique_receiver_id, data);

			// start with the radio switched off
			final RadioStatus rs = setRadioPriority(e.getKey(), RadioPriority.RADIO_PRIORITY_OFF);

			// A non-OK status marks the result as failed, but the loop still sets up the remaining
			// radios.
			if(rs != RadioStatus.RADIO_OK) {
				log.debug("failed to initialize type: {} with error code: {}", e.getKey(), rs);
				failed = true;
			}
		}
		return failed ? RadioStatus.RADIO_FAIL_NOT_INITIALIZED : RadioStatus.RADIO_OK;
	}

	@Override
	public RadioStatus addListener(IRadioProviderListener listener) {
		boolean isAdded; 
		synchronized(listeners) {
			// LinkedList accepts duplicates, so a listener added twice receives every event twice.
			// The new listener hears about every known receiver before the lock is released.
			isAdded = listeners.add(listener);

			// add all receivers to listener
			Iterator<Map.Entry<Long, RadioReceiver>> it = receivers.entrySet().iterator();
			while(it.hasNext()) {
				listener.receiverAvailable(it.next().getValue());
			}
		}
		return isAdded ? RadioStatus.RADIO_OK : RadioStatus.RADIO_FAIL_PERMANENT;
	}

	@Override
	public RadioStatus removeListener(IRadioProviderListener listener) {
		boolean isRemoved;
		synchronized(listeners) {
			// Removes only one occurrence.
			isRemoved = listeners.remove(listener);
		}
		if(!isRemoved) {
			log.error("Listener to be removed was not removed!");
			return RadioStatus.RADIO_FAIL_ILLEGAL_PARAMETER;
		} else {
			return RadioStatus.RADIO_OK;
		}
	}

	/**
	 * Both sources must be non-null here, unlike in describe and shutdown, which check for null.
	 */
	public void stop() {
		androidWifiSource.stop();
		bluetoothSource.stop();
	}

	public void start() {
		androidWifiSource.start();
		bluetoothSource.start();
	}

	@Override
	public RadioStatus setRadioPriority(RadioType type, RadioPriority priority) {
			// claim is assigned in initialize, so this method needs initialize to have run first.
			final Producer radio = radios.get(type);

			// radio type does not exist
			if(radio == null) {
				return RadioStatus.RADIO_FAIL_NO_SUCH_RADIO;
			}

			// not yet initialized
			else if (!claim.isActive()) {
				return RadioStatus.RADIO_FAIL_PERMANENT;
			}

			// radio is already running with the prescribed priority
			else if(currentPriority == priority) {
				// A repeated priority is only logged; the request still goes through.
				log.info("equal priority: {} requested again for type: {};", priority, type);
			}
			// OFF locks or ignores claims for that radio; any other priority lifts the lock.
			boolean ignoreClaim = priority == RadioPriority.RADIO_PRIORITY_OFF;
			if (type == RadioType.RADIO_IBEACON) {
				// ignore claims for OFF
				bluetoothSource.setClaimsLocked(ignoreClaim);
			} else if (type == RadioType.RADIO_WIFI) {
				// ignore claims for OFF
				androidWifiSource.setIgnoringClaims(ignoreClaim);
			}
			ClaimPriority claimPriority = toClaimPriority(priority);
			// The returned future is dropped, so RADIO_OK means requested, not confirmed;
			// currentPriority changes later through ClaimPriorityListener.
			claim.requestPriority(claimPriority);
			return RadioStatus.RADIO_OK;
	}

	private ClaimPriority toClaimPriority(RadioPriority priority) {
		switch (priority) {
			case RADIO_PRIORITY_HIGH:
				return ClaimPriority.PRIORITY_HIGH;
			case RADIO_PRIORITY_NORMAL:
				return ClaimPriority.PRIORITY_NORMAL;
			case RADIO_PRIORITY_OFF:
				return ClaimPriority.PRIORITY_OFF;
		}
		throw new IllegalArgumentException("unknown RadioPriority: " + priority);
	}


	private RadioPriority toRadioPriority(ClaimPriority priority) {
		switch (priority) {
			case PRIORITY_HIGH:
				return RadioPriority.RADIO_PRIORITY_HIGH;
			case PRIORITY_NORMAL:
				return RadioPriority.RADIO_PRIORITY_NORMAL;
			// BACKGROUND and OPPORTUNISTIC both map to OFF, so converting BACKGROUND to a radio
			// priority and back gives PRIORITY_OFF.
			case PRIORITY_OPPORTUNISTIC: // fall through
			case PRIORITY_BACKGROUND: // fall through
			case PRIORITY_OFF:
				return RadioPriority.RADIO_PRIORITY_OFF;
		}
		throw new IllegalArgumentException("unknown Priority: " + priority);
	}

	/**
	 * Returns an empty string unless both sources exist.
	 */
	public String describe() {
		if (androidWifiSource != null && bluetoothSource != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("[currentPriority=").append(currentPriority)
					.append(", androidWifiSource-ignoreClaims=").append(androidWifiSource.isIgnoringClaims())
					.append(", androidBluetoothSource-ignoreClaims=").append(bluetoothSource.getClaimsLocked())
					.append("]");
			return sb.toString();
		} else {
			return "";
		}
	}

	public void shutdown() {
		// Unregistering first stops priority callbacks to listeners that are about to be cleared.
		// The claim is closed after the dispatcher is detached, and the claim locks on both
		// sources are lifted last.
		ClaimManager.INSTANCE.getPriorityListeners().remove(claimPriorityListener);
		synchronized(listeners) {
			if (listeners.size() > 0) {
				log.error("{} listeners still registered!", listeners.size());
				listeners.clear();
			}
		}
		if (currentPriority != RadioPriority.RADIO_PRIORITY_OFF) {
			log.error("radio still running with a priority higher than opportunistic");
		}
		wifiSource.detachAll();
		claim.close();
		if (bluetoothSource != null) {
			bluetoothSource.setClaimsLocked(false);
		}
		if (androidWifiSource != null) {
			androidWifiSource.setIgnoringClaims(false);
		}
	}
}
