/*
 * Runs Wi-Fi scans and turns each result list into beacon events. WifiScannerThread triggers a
 * scan on each pass; the registered receiver then hands the results to the executor, which
 * confirms any pending priority, emits one BeaconEvent per access point and a SCAN_FINISHED,
 * sleeps sleepBetweenScans and starts the next scan. onClaim sets that delay and the pending
 * priority and interrupts the scanner thread. The pending priority is cleared only if no newer
 * claim replaced it, checked under the object's lock.
 */
package com.norlavik.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.norlavik.events.Timestamped;
import com.norlavik.events.EventHandler;
import com.norlavik.util.MacAddressParser;
import com.norlavik.model.Networktype;
import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.bluetooth.packets.types.producer.ProducerEventType;
import com.norlavik.service.DeviceInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSource implements com.norlavik.bluetooth.Producer {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private WifiManager wifiManager;
	private boolean wasWifiEnabled = false;	
	private volatile WifiScannerThread scannerThread;
	private volatile EventHandler<Timestamped, ClaimEvent> consumer;
	private final long sourceId = com.norlavik.util.DeviceIdProvider.INSTANCE.newId();

	private boolean reserved = false;

	private volatile ClaimPriority priority;
	/**
	 * Latest results task; a newer broadcast or stop() cancels it, interrupting its sleep.
	 */
	private volatile Future<?> pendingScan;
	/**
	 * Starts at the PRIORITY_OFF value.
	 */
	private volatile int sleepBetweenScans = 60000000;
	private ExecutorService executor;
	private Context context;

	public WifiSource(ExecutorService executor, Context context) {
		this.executor = executor;
		this.context = context;
	}

	private class WifiScannerThread extends Thread {
		private volatile boolean running = true;

		public WifiScannerThread() {
			super("wifiScannerThread");
		}

		@Override
		public void run() {

			logger.debug("Started WifiSourceThread");
			while (running) {
				// Re-enables Wi-Fi if something turned it off.
				if (!wifiManager.isWifiEnabled()) {
					logger.debug("enabling Wifi again");
					wifiManager.setWifiEnabled(true);
				}
				logger.debug("Triggering scan WifiSourceThread");				
				wifiManager.startScan();
				try {
					// Worked waits: HIGH 4000 ms, NORMAL 5500 ms, OFF 180,004,000 ms. An interrupt
					// from onClaim ends the wait and the loop scans at once.
					Thread.sleep(4000 + sleepBetweenScans * 3);
				} catch (InterruptedException e) {
					logger.debug("Was interrupted WifiSourceThread");
				}
			}
		}
	}

	private final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Results are read on the receiver's thread before the work is handed off.
			final List<ScanResult> results = wifiManager.getScanResults();
			if (pendingScan != null)
				pendingScan.cancel(true);
			pendingScan = executor.submit(new Runnable() {

				@Override
				public void run() {
					if (results != null) {
						// Read once into a local so the check below can tell whether onClaim set a
						// newer priority meanwhile.
						final ClaimPriority confirmed = priority;
						if (confirmed != null) {
							ClaimEvent pp = new ClaimEvent(confirmed);
							pp.setProducerId(sourceId);
							logger.debug("Finished changing priority to " + confirmed);
							if (consumer != null)
								consumer.handle(pp);
							synchronized (WifiSource.this) {
								// Clears only the priority just confirmed; a newer one stays to be
								// confirmed after the next scan.
								if (priority == confirmed) {
									priority = null;
								}
							}
						}

						logger.debug("got {} results", results.size());
						for (ScanResult result: results) {
							final int br = com.norlavik.bluetooth.WifiChannels.fromFrequency(result.frequency);
							// The timestamp is when the task runs, not when the scan finished.
							final BeaconEvent wp = new BeaconEvent(sourceId, DeviceInfo.getDeviceId(), Networktype.WLAN, System.currentTimeMillis(), 
									MacAddressParser.parse(result.BSSID), result.level);
							wp.setChannel(br);
							wp.setSsid(result.SSID);

							if (consumer != null)
								consumer.handle(wp);							
						}						

						ProducerEvent pep = new ProducerEvent(ProducerEventType.SCAN_FINISHED);
						pep.setProducerId(sourceId);
						if (consumer != null)
							consumer.handle(pep);
					}
					try {
						// The delay before the next scan; HIGH (0) rescans immediately. If
						// cancelled, it keeps the interrupt flag and returns without scanning.
						Thread.sleep(sleepBetweenScans);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
					// The next results broadcast runs the receiver again, chaining scans.
					wifiManager.startScan();		
				}
			});
		}
	};

	public void start() {
		if (scannerThread != null && scannerThread.isAlive())
			return;

		// register wifi scan receiver
		context.registerReceiver(scanResultsReceiver,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		// prepare wifi scanning
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Recorded so stop() can turn Wi-Fi back off.
		wasWifiEnabled = wifiManager.isWifiEnabled();

		// start background thread
		scannerThread = new WifiScannerThread();		
		scannerThread.start();

		// register with the scan manager
		com.norlavik.bluetooth.ClaimManager.INSTANCE.register(this, this);

		logger.debug("started");

		ProducerEvent pep = new ProducerEvent(ProducerEventType.PRODUCER_ARRIVED);
		pep.setProducerId(sourceId);
		pep.setDeviceId(DeviceInfo.getDeviceId());
		if (consumer != null)
			consumer.handle(pep);	
	}

	public void stop() {
		if (!scannerThread.isAlive())
			return;

		// unregister wifi scan receiver
		context.unregisterReceiver(scanResultsReceiver);
		// Cancelled so a queued task does not start another scan.
		if (pendingScan != null) {
			pendingScan.cancel(true);
		}

		// stop background thread
		scannerThread.running = false;
		scannerThread.interrupt();
		logger.debug("stopped");

		ProducerEvent pep = new ProducerEvent(ProducerEventType.PRODUCER_LEFT);
		pep.setProducerId(sourceId);
		if (consumer != null)
			consumer.handle(pep);

		// unregister from the scan manager
		com.norlavik.bluetooth.ClaimManager.INSTANCE.unregister(this, this);

		// Restores Wi-Fi to off if it was off at start.
		if (!wasWifiEnabled) {
			logger.debug("disabling wifi because it was disabled when indoo.rs was started");
			wifiManager.setWifiEnabled(false);
		}						
	}

	@Override
	public void register(EventHandler<? extends Timestamped, ClaimEvent> consumer, Class<? extends Timestamped> sampleClass) {
		com.google.common.base.Preconditions.checkArgument(Timestamped.class.equals(sampleClass));
		this.consumer = (EventHandler<Timestamped, ClaimEvent>) consumer;
	}

	@Override
	public void unregister(EventHandler<? extends Timestamped, ClaimEvent> consumer) {
		assert this.consumer.equals(consumer);
		this.consumer = null;
	}

	@Override
	public void onClaim(ClaimEvent priorityPacket, EventHandler<? extends Timestamped, ClaimEvent> consumer) {
		ClaimPriority newPriority = priorityPacket.getPriority();
		// ignore low priorities while scanning is reserved
		if (newPriority.getLevel() < 4 && isReserved()) {
			logger.debug("ignored new claim");
			return;			
		}
		logger.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, newPriority);		
		switch (newPriority) {
		case PRIORITY_HIGH:
			sleepBetweenScans = 0;
			break;
		case PRIORITY_NORMAL:
			sleepBetweenScans = 500;
			break;
		case PRIORITY_BACKGROUND:
			sleepBetweenScans = 30000;
			break;
		case PRIORITY_OPPORTUNISTIC:
		case PRIORITY_OFF:
			sleepBetweenScans = 60000000;
			break;
		default:
			logger.debug("received unknown priority: " + newPriority);
			break;
		}
		// Written under the same lock as the receiver task's check-and-clear.
		synchronized (this) {
			priority = newPriority;
		}
		if (scannerThread != null) {
			// Interrupting the sleep makes the scanner thread trigger a scan right away.
			if (scannerThread.isAlive())
				scannerThread.interrupt();
			else
				logger.debug("AndroidWifiSource running although no thread is available");
		}
	}

	public long getSourceId() {
		return sourceId;
	}

	public synchronized boolean isReserved() {
		return reserved;
	}

	public synchronized void setReserved(boolean reserved) {
		this.reserved = reserved;
	}

}
