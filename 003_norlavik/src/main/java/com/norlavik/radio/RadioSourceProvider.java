package com.norlavik.radio;

import android.content.Context;
import android.content.pm.PackageManager;

import com.norlavik.data.PacketHandler;
import com.norlavik.pipeline.Sample;
import com.norlavik.locator.IRadioProvider;
import com.norlavik.locator.IRadioProviderListener;
import com.norlavik.locator.RadioData;
import com.norlavik.locator.RadioPriority;
import com.norlavik.locator.RadioReceiver;
import com.norlavik.locator.RadioScanType;
import com.norlavik.locator.RadioStatus;
import com.norlavik.locator.RadioType;
import com.norlavik.model.Networktype;
import com.norlavik.radio.packet.DataPacket;
import com.norlavik.radio.packet.PriorityPacket;
import com.norlavik.radio.packet.ProducerEventPacket;
import com.norlavik.radio.packet.protocol.PriorityMessage.ScanPriority;
import com.norlavik.service.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts the platform scan pipeline to IRadioProvider. Each supported radio type gets a
 * RadioReceiver keyed by producer id, and Sample packets are passed on to the registered
 * listeners.
 */
public final class RadioSourceProvider extends IRadioProvider {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
	private Context context;
	private List<IRadioProviderListener> listeners;
	private Map<RadioType, RadioSource> sourcesByType;
	private Map<Long, RadioReceiver> receiversById;
	private Claim radioScheduler;
	private ProducerPacketHandler packetHandler;
	private PriorityChangeListener priorityListener;
	private WifiSource wifiSource;
	private BluetoothSource bluetoothSource;
	private RadioPriority currentPriority;
	private ScanManager platform;
	
	/**
	 * Either source may be null, and initialize() then skips that radio type. The priority
	 * listener is registered on ScanManager.INSTANCE, not on the platform passed in, and is
	 * removed again in release().
	 */
	public RadioSourceProvider (Context context, ScanManager platform, BluetoothSource androidBluetoothSource, WifiSource androidWifiSource){
		this.context = context;
		this.platform = platform;
		this.wifiSource = androidWifiSource;
		this.bluetoothSource = androidBluetoothSource;	
		
		this.listeners = new LinkedList<IRadioProviderListener>();
		this.sourcesByType = new HashMap<RadioType, RadioSource>();
		this.receiversById = new HashMap<Long, RadioReceiver>(); // keyed by producerId
		
		priorityListener = new PriorityChangeListener();
		ScanManager.INSTANCE.getPriorityListeners().add(priorityListener);
	}
	
	/**
	 * Must run before addListener, setRadioPriority or release. It fills sourcesByType and
	 * receiversById and creates radioScheduler and packetHandler, which those methods use.
	 */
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
			
		// Created before the loop because setRadioPriority returns RADIO_FAIL_PERMANENT unless
		// this claim is held.
		radioScheduler = platform.createClaim(5000, ScanPriority.PRIORITY_OPPORTUNISTIC);
		
		packetHandler = new ProducerPacketHandler();
		packetHandler.subscribe(platform.getPacketSource(), Sample.class);

		boolean error = false;
		// Every type is registered even if an earlier one fails its initial priority; a single
		// failure makes the whole call return RADIO_FAIL_NOT_INITIALIZED.
		for (Map.Entry<RadioType, RadioSource> e : sourcesByType.entrySet()){
			RadioType type = e.getKey();
			RadioSource source = e.getValue();
			RadioReceiver receiver = null;
			RadioScanType scanType = RadioScanType.RADIO_PLATFORM_SCANS;
			String devAddress = DeviceInfo.getDeviceId();
			long producerId;

			// One BluetoothSource is stored under both BLE and iBeacon, so two receivers share it.
			if (packageManager.hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE) && source instanceof BluetoothSource) {
				producerId = ((BluetoothSource) source).getSourceId();
				scanType = RadioScanType.RADIO_NO_SCANS;
				devAddress = DeviceInfo.getBleId();
				// iBeacon uses its own (virtual) receiver id next to the BLE one
				if (type == RadioType.RADIO_IBEACON){
					// For example, BLE source id 7 gives receiver 7 for BLE and receiver 8 for
					// iBeacon. handlePacket relies on this +1 offset.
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
			// Map keys stay long while receiver ids are int; the cast keeps only the low 32 bits.
			receiver.setReceiverId ((int) producerId);
			receiver.setRadioType(type);
			receiver.setScanType(scanType);
			receiver.setReceiverName(devAddress);			
			receiversById.put(producerId, receiver);
							
			// currentPriority is set only by PriorityChangeListener, so before its first callback
			// this call always reaches the claim request.
			if (setRadioPriority(e.getKey(), RadioPriority.RADIO_PRIORITY_OPPORTUNISTIC) != RadioStatus.RADIO_OK){
				logger.debug("failed to initialize type: %s with error code: %s");
				error = true;
			}
		}
		return error ? RadioStatus.RADIO_FAIL_NOT_INITIALIZED : RadioStatus.RADIO_OK;
	}

	
	/**
	 * Runs under the listeners lock, so a new listener learns every known receiver before any
	 * packet callback can reach it. Duplicates are not rejected: a listener added twice is called
	 * twice per event.
	 */
	public RadioStatus addListener(IRadioProviderListener listener) {
		boolean addSuccessful = false;
		
		synchronized (listeners){
			addSuccessful = listeners.add(listener);
			for (Map.Entry<Long, RadioReceiver> e : receiversById.entrySet()){
				listener.receiverAvailable(e.getValue());
			}
		}
		return addSuccessful ? RadioStatus.RADIO_OK : RadioStatus.RADIO_FAIL_PERMANENT;
	}

	/**
	 * Removes one occurrence. A listener that is not registered yields
	 * RADIO_FAIL_ILLEGAL_PARAMETER.
	 */
	public RadioStatus removeListener(IRadioProviderListener listener) {
		boolean removalSuccessful = false;
		synchronized (listeners){
			removalSuccessful = listeners.remove(listener);
		}
		
		if (!removalSuccessful){
			logger.error("Listener to be removed was not removed!");
			return RadioStatus.RADIO_FAIL_ILLEGAL_PARAMETER;
		} else {
			return RadioStatus.RADIO_OK;
		}
	}

	/**
	 * Checks run in order: unknown type, then claim not held, then priority unchanged.
	 * currentPriority is shared by all types, so a repeat of it is a no-op for any type.
	 */
	public RadioStatus setRadioPriority(RadioType type, RadioPriority priority) {
		RadioSource source = sourcesByType.get(type);
		if ( source == null){
			return RadioStatus.RADIO_FAIL_NO_SUCH_RADIO;
		}

		if ( !radioScheduler.isHeld()){
			return RadioStatus.RADIO_FAIL_PERMANENT;
		}
		
		if (currentPriority == priority){
			logger.debug("equal priority: %s requested again for type: %s; doing nothing", priority, type);
			return RadioStatus.RADIO_OK;
		}
		
		// Opportunistic marks the source reserved, shown as ignoreClaims in describe(); any higher
		// priority clears the flag.
		boolean ignoreClaims = priority == RadioPriority.RADIO_PRIORITY_OPPORTUNISTIC;		

		if (type == RadioType.RADIO_BLUETOOTH_LE || type == RadioType.RADIO_IBEACON){
			bluetoothSource.setReserved(ignoreClaims);
		} else if (type == RadioType.RADIO_WIFI){
			wifiSource.setReserved(ignoreClaims);
		}
		
		// currentPriority is not updated here. It changes only when the scheduler reports back
		// through PriorityChangeListener.
		ScanPriority scanPriority = toScanPriority(priority);
		radioScheduler.request(scanPriority);
		return RadioStatus.RADIO_OK;
	}

	private ScanPriority toScanPriority(RadioPriority priority) {
		switch (priority){
		case RADIO_PRIORITY_OPPORTUNISTIC : 
			return ScanPriority.PRIORITY_OPPORTUNISTIC;
		case RADIO_PRIORITY_NORMAL :
			return ScanPriority.PRIORITY_NORMAL;
		case RADIO_PRIORITY_HIGH :
			return ScanPriority.PRIORITY_HIGH;
		default: 
			throw new IllegalArgumentException("unknown RadioPriority: " + priority);
		}
	}
	
	
	/**
	 * BACKGROUND and OFF have no RadioPriority of their own and map to opportunistic, so
	 * converting back does not restore them.
	 */
	private RadioPriority toRadioPriority(ScanPriority scanPriority) {
		switch (scanPriority){
		case PRIORITY_BACKGROUND : //treated as OPPORTUNISTIC
		case PRIORITY_OPPORTUNISTIC : 
			return RadioPriority.RADIO_PRIORITY_OPPORTUNISTIC;
		case PRIORITY_OFF: 
			return RadioPriority.RADIO_PRIORITY_OPPORTUNISTIC;
		case PRIORITY_NORMAL :
			return RadioPriority.RADIO_PRIORITY_NORMAL;
		case PRIORITY_HIGH :
			return RadioPriority.RADIO_PRIORITY_HIGH;
		default:
			throw new IllegalArgumentException("unknown Priority: " + scanPriority);
		}
	}

	/**
	 * Requires both sources to be non-null.
	 */
	public String describe(){
		return (new StringBuilder()).append("[currentPriority=").append(currentPriority).append(", androidWifiSource-ignoreClaims=")
				.append(wifiSource.isReserved()).append(", androidBluetoothSource-ignoreClaims=").append(bluetoothSource.isReserved()).append("]").toString();
	}

	/**
	 * Leftover listeners and a priority above opportunistic are only logged, and the listeners are
	 * then cleared. The reserved flags on both sources are reset.
	 */
	public void release (){
		ScanManager.INSTANCE.getPriorityListeners().remove(priorityListener);
		synchronized (listeners){
			int listenerSize = listeners.size();
			if (listenerSize > 0){
				logger.error("{} listeners still registered!", listenerSize);
				listeners.clear();
			}
		}
		if (currentPriority != RadioPriority.RADIO_PRIORITY_OPPORTUNISTIC){
			logger.error("radio still running with a priority higher than opportunistic");
		}
		packetHandler.unsubscribe();
		radioScheduler.close();
		if (bluetoothSource != null)
			bluetoothSource.setReserved(false);
		if (wifiSource != null)
			wifiSource.setReserved(false);
	}

	/**
	 * Returns false when there are no listeners, when the producer id is unknown, or for an
	 * unhandled event type.
	 */
	private final class ProducerPacketHandler extends PacketHandler<Sample, PriorityPacket> {
		@Override
		public boolean handlePacket(Sample packet) {
			synchronized (listeners){
				if (RadioSourceProvider.this.listeners.isEmpty()){
					return false;
				}
			}
			
			boolean success = true;
			long producerId = packet.getProducerId();
			// For iBeacon data this finds the BLE receiver, because the packet carries the BLE
			// producer id; the iBeacon receiver is picked below.
			RadioReceiver receiver = receiversById.get(producerId);
			if (receiver == null) {
				logger.debug("unknown producerId: %d", producerId);
				return false;
			}

			if (packet instanceof DataPacket) { 
				DataPacket p_to_use = (DataPacket) packet;
				RadioData radioDataPacket = new RadioData();
				radioDataPacket.setSsid(p_to_use.ssid);
				if (p_to_use.networkType == Networktype.IBEACON){
					//for iBeacon data the (virtual) iBeacon RadioReceiver is used
					receiver = receiversById.get(producerId+1);
				}
				
				radioDataPacket.setBssid(p_to_use.bssid);
				radioDataPacket.setRssi(p_to_use.rssi);
				radioDataPacket.setTimestamp(p_to_use.timestamp);
				synchronized (listeners){
					for (IRadioProviderListener listener : listeners){
						listener.gotData(radioDataPacket, receiver.getReceiverId());
					}
				}
			} else if (packet instanceof ProducerEventPacket) {
				ProducerEventPacket p_to_use = (ProducerEventPacket) packet;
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
					success = false;
					break;
				}
			}
			return success;
		}
	}
	
	/**
	 * Updates the shared currentPriority and tells every listener about every receiver: 2
	 * listeners and 3 receivers give 6 callbacks.
	 */
	private class PriorityChangeListener implements ScanPriorityListener {
		@Override
		public void onPriorityChanged(ScanPriority priority){
			currentPriority = toRadioPriority(priority);
			synchronized (listeners){
				for (IRadioProviderListener listener : listeners){
					for (RadioReceiver receiver : receiversById.values()){
						logger.debug("calling receiverSwitchedRadioPriority");
						listener.receiverSwitchedRadioPriority(currentPriority, receiver.getReceiverId());
					}
				}
			}
		}
	}
}
