/*
 * Drives repeated Wi-Fi scans and turns their results into events for one registered output
 * handler. start registers a results receiver, notes whether Wi-Fi was on and launches a
 * ScanThread that re-enables Wi-Fi outside airplane mode, calls startScan and sleeps. Each results
 * broadcast cancels the previous executor task and submits a new one. That task emits any pending
 * ClaimEvent, one BeaconEvent per result and a SCAN_FINISHED event, then sleeps and scans again.
 * onClaim sets the sleep interval from the priority and interrupts the thread, and stop undoes
 * start, switching Wi-Fi off again if it was off before.
 */
package com.norlavik.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.bluetooth.packets.types.producer.ProducerEventType;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.events.EventHandler;
import com.norlavik.events.Timestamped;
import com.norlavik.model.Networktype;
import com.norlavik.service.DeviceInfo;
import com.norlavik.util.DeviceIdProvider;
import com.norlavik.util.MacAddressParser;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiSource implements Producer {
	private static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	private WifiManager wifiManager;
	/**
	 * Captured in start so that stop can restore the disabled state.
	 */
	private boolean wifiWasEnabled = false;
	private volatile ScanThread scanThread;
	private volatile EventHandler<Timestamped, ClaimEvent> output;
	private final long producerId = DeviceIdProvider.INSTANCE.newId();

	private Context context;
	private ExecutorService executor;
	private boolean ignoringClaims = false;
	/**
	 * Non-null means a new priority is still waiting to be confirmed by the next results batch.
	 */
	private volatile ClaimPriority currentPriority;
	// cancel any pending tasks when a new scan result comes in
	private volatile Future<?> pendingScan;
	// used in the ScanThread and after each scan result to specify the time between the calls of startScan()
	private volatile int sleepBetweenScans = 60000000;

	private class ScanThread extends Thread {
		private volatile boolean running = true;

		public ScanThread() {
			super("wifiScannerThread");
		}

		@Override
		public void run() {
			log.debug("Started WifiSourceThread");
			// An interrupt from onClaim ends the sleep early, and with running still true the loop
			// scans at once using the new interval.
			while (running) {
				if (Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 0) {
					// if we're not in airplane mode
					if (!wifiManager.isWifiEnabled()) {
						log.debug("enabling Wifi again");
						wifiManager.setWifiEnabled(true);
					}
					// start the scan
					log.debug("Triggering scan WifiSourceThread");
					wifiManager.startScan();
				}
				// sleepBetweenScans is in milliseconds: HIGH waits 4000 ms, NORMAL 4000+1500=5500
				// ms, BACKGROUND 4000+90000=94000 ms, and OFF 180004000 ms, which is still within
				// int range.
				try {
					// wait for the results, which the Broadcastreceiver will collect in the meantime
					Thread.sleep(4000 + (sleepBetweenScans*3)); // wait 4 sec for the results
				} catch (InterruptedException e) {
					log.debug("Was interrupted WifiSourceThread");
				}
			}
		}

	}

	private final BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final List<ScanResult> results = wifiManager.getScanResults();
			// Cancelling with interruption cuts short the older task's sleep, and its handler then
			// returns without calling startScan, so only the newest task schedules the next scan.
			if (pendingScan != null) {
				pendingScan.cancel(true);
			}

			pendingScan = executor.submit(new Runnable() {
				@Override
				public void run() {
					// A null result list skips all events but still leads to the next startScan.
					if (results != null) {
						final ClaimPriority priority = currentPriority;
						if (priority != null) {
							// The pending priority is emitted once, ahead of this batch's beacons.
							ClaimEvent event = new ClaimEvent(priority);
							event.setProducerId(producerId);
							log.debug("Finished changing priority to " + priority);
							if (output != null) {
								output.handle(event);
							}
							synchronized (WifiSource.this) {
								// Cleared only if onClaim has not set a newer value in the
								// meantime; a newer value stays pending for the next batch.
								if (currentPriority == priority) {
									currentPriority = null;
								}
							}
						}
						log.debug("got {} results", results.size());
						for (ScanResult result : results) {
							int channel = WifiChannels.fromFrequency(result.frequency);
							// Each beacon is stamped with the time it is built, not with the scan
							// time.
							BeaconEvent beacon = new BeaconEvent(producerId, DeviceInfo.getDeviceId(), Networktype.WLAN, System.currentTimeMillis(), MacAddressParser.parse(result.BSSID), result.level);
							beacon.setChannel(channel);
							beacon.setSsid(result.SSID);
							if (output != null) {
								output.handle(beacon);
							}
						}
						ProducerEvent scanfinished = new ProducerEvent(ProducerEventType.SCAN_FINISHED);
						scanfinished.setProducerId(producerId);
						if (output != null) {
							output.handle(scanfinished);
						}
					}
					try {
						Thread.sleep(sleepBetweenScans);
					} catch (InterruptedException e) {
						// our job is done, finish the sequence
						Thread.currentThread().interrupt();
						return;
					}
					// now call startScan
					wifiManager.startScan();
				}
			});
		}
	};

	public WifiSource(ExecutorService executorService, Context context) {
		this.executor = executorService;
		this.context = context;
	}

	public void start() {
		// A second start does nothing while the thread is alive.
		if (scanThread != null && scanThread.isAlive())
			return;
		//Register BroadcastReceiver
		context.registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiWasEnabled = wifiManager.isWifiEnabled();
		scanThread = new ScanThread();
		scanThread.start();
		ClaimManager.INSTANCE.register(this, this);
		log.debug("started");

		ProducerEvent arrived = new ProducerEvent(ProducerEventType.PRODUCER_ARRIVED);
		arrived.setProducerId(producerId);
		arrived.setDeviceId(DeviceInfo.getDeviceId());
		// PRODUCER_ARRIVED is lost if no output is registered yet.
		if (output != null) {
			output.handle(arrived);
		}
	}

	public void stop() {
		// Needs an earlier start, because scanThread is null until then.
		if (!scanThread.isAlive())
			return;
		context.unregisterReceiver(scanResultsReceiver);
		if (pendingScan != null) {
			pendingScan.cancel(true);
		}
		// running is set to false before the interrupt, so the woken thread leaves its loop
		// instead of scanning again.
		scanThread.running = false;
		scanThread.interrupt();
		log.debug("stopped");

		ProducerEvent left = new ProducerEvent(ProducerEventType.PRODUCER_LEFT);
		left.setProducerId(producerId);
		if (output != null) {
			output.handle(left);
		}
		ClaimManager.INSTANCE.unregister(this, this);
		if (!wifiWasEnabled) {
			// WiFi was disabled before start, so disable it again now that we're stopping.
			log.debug("disabling wifi because it was disabled when ExampleNav was started");
			wifiManager.setWifiEnabled(false);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void register(EventHandler<? extends Timestamped, ClaimEvent> output, Class<? extends Timestamped> type) {
		// Only Timestamped.class is accepted, and Preconditions.checkArgument throws
		// IllegalArgumentException for anything else. A later register replaces the earlier
		// output.
		com.google.common.base.Preconditions.checkArgument(Timestamped.class.equals(type));
		this.output = (EventHandler<Timestamped, ClaimEvent>) output;
	}

	@Override
	public void unregister(EventHandler<? extends Timestamped, ClaimEvent> output) {
		// The assert runs only when assertions are enabled; output is cleared whatever handler is
		// passed.
		assert (this.output.equals(output));
		this.output = null;
	}

	@Override
	public void onClaim(ClaimEvent claim,
            EventHandler<? extends Timestamped, ClaimEvent> claimEventPipeline) {

		// Priority values below 4 are dropped while claims are ignored; values of 4 or more always
		// apply.
		ClaimPriority my_priority = claim.getPriority();

		// see if we have to ignore the priority
		if (my_priority.getValue() < 4 && isIgnoringClaims()) {
			log.debug("ignored new claim");
			return;
		}
		log.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, my_priority);
		switch (my_priority) {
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
				log.debug("received unknown priority: "+ my_priority);
		}
		// Written under the same lock that the results task uses for its check-and-clear.
		synchronized (this) {
			currentPriority = my_priority;
		}
		if (scanThread != null) {
			if (scanThread.isAlive()) {
				// ScanThread is currently sleeping, interrupt it to recalculate how long to sleep
				scanThread.interrupt();
			} else {
				log.debug("AndroidWifiSource running although no thread is available");
			}
		}
	}

	public long getProducerId() {
		return producerId;
	}
	
	/**
	 * Synchronized together with the setter, so onClaim sees the latest value that
	 * RadioProviderImpl set.
	 */
	public synchronized boolean isIgnoringClaims() {
		return ignoringClaims;
	}
	
	public synchronized void setIgnoringClaims(boolean ignoringClaims) {
		this.ignoringClaims = ignoringClaims;
	}
}
