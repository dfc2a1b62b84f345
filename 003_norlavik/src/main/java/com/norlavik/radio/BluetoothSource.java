/*
 * Turns Bluetooth LE scan callbacks into beacon events and runs the scan cycle behind them.
 * onLeScan only wraps each callback in a Packet and puts it on a bounded queue;
 * BluetoothQueueThread takes packets off it, names each one (UUID.MAJOR.MINOR for an iBeacon, else
 * the device name) and hands a BeaconEvent to the registered consumer. BluetoothScannerThread
 * loops stop scan, confirm a changed priority, sleep, start scan, listen four seconds, report
 * SCAN_FINISHED. onClaim sets the sleep length and pending priority, then interrupts the scanner
 * thread to start a new cycle. The stackAlive flag is set by callbacks and cleared by the scanner
 * thread, which resets the adapter when it stays false.
 */
package com.norlavik.radio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.norlavik.events.Timestamped;
import com.norlavik.events.EventHandler;
import com.norlavik.model.Networktype;
import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.bluetooth.packets.types.producer.ProducerEventType;
import com.norlavik.service.DeviceInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("NewApi")
public class BluetoothSource implements BluetoothAdapter.LeScanCallback, com.norlavik.bluetooth.Producer {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final Context context;
	private BluetoothAdapter adapter;
	private AdapterStateReceiver stateReceiver;
	private boolean wasBluetoothEnabled = false;
	private final long sourceId = com.norlavik.util.DeviceIdProvider.INSTANCE.newId();
	/**
	 * Volatile because register and unregister write it on caller threads while the queue and
	 * scanner threads read it.
	 */
	private volatile EventHandler<Timestamped, ClaimEvent> consumer;

	private boolean reserved = false;
	private volatile ClaimPriority priority;
	/**
	 * Starts at the PRIORITY_OFF value; the scanner waits three times this, so 180,000,000 ms per
	 * cycle until a claim arrives.
	 */
	private volatile int sleepBetweenScans = 60000000;
	private LinkedBlockingQueue<Packet> packetQueue;
	private BluetoothQueueThread queueThread;

	private volatile BluetoothScannerThread scannerThread;
	/**
	 * Heartbeat: set by every scan callback and by the adapter turning on, cleared by the scanner
	 * thread before each four-second listening window.
	 */
	private volatile boolean stackAlive = true;
	/**
	 * Monitor resetStack waits on after disabling the adapter; AdapterStateReceiver notifies it
	 * when the adapter reports STATE_ON.
	 */
	private Object resetLock = new Object();

	@Deprecated
	private Map<String, Long> lastSeen;

	/**
	 * Snapshot of one callback; the timestamp is taken on the callback thread, so queue delay does
	 * not shift it.
	 */
	private class Packet {
		BluetoothDevice device;
		int rssi;
		long timestamp;
		byte[] scanRecord;
		String name;

		public Packet(BluetoothDevice device, int rssi, long timestamp, byte[] scanRecord) {
			this.device = device;
			this.rssi = rssi;
			this.timestamp = timestamp;
			this.scanRecord = scanRecord;
		}

		/**
		 * The name is looked up lazily and cached once non-null; a null name is queried again on
		 * each call.
		 */
		public String getName() {
			if (name == null)
				name = device.getName();
			return name;
		}
	}

	public BluetoothSource(Context context) {
		this.context = context;
		// Holds at most 5000 packets; onLeScan empties it when full.
		packetQueue = new LinkedBlockingQueue<>(5000);
		lastSeen = new HashMap<>();
	}

	/**
	 * On a full queue the whole backlog is dropped, not the new packet, so the newest reading
	 * always gets through.
	 */
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		stackAlive = true;
		Packet packet = new Packet(device, rssi, System.currentTimeMillis(), scanRecord);
		if (!packetQueue.offer(packet)) {
			logger.debug("packetQueue is full. clearing the whole queue");
			packetQueue.clear();
			if (!packetQueue.offer(packet))
				logger.error("couldn't offer packet to queue although it should be empty");
		}
	}

	/**
	 * Returns the stored time for the name, or 0 when the name has no entry.
	 */
	private long getLastSeen(String name) {
		Long ret = lastSeen.get(name);
		return ret != null ? ret : 0;
	}

	private class BluetoothQueueThread extends Thread {
		private volatile boolean running = true;

		public BluetoothQueueThread() {
			super("bluetoothQueueThread");
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			logger.debug("Started BluetoothQueueThread");
			while (running) {
				try {
					// Blocks until a packet arrives; stop() sets running false before
					// interrupting, so the interrupt ends the loop.
					Packet packet = packetQueue.take();

					// parse beacons
					BeaconParser.IBeacon iBeacon = BeaconParser.parse(packet.scanRecord);

					String macAdress;
					// Example: UUID f7826da6-…, major 1, minor 2 gives "F7826DA6-….1.2"; Locale.US
					// keeps the upper-casing of hex letters the same on every device locale.
					if (iBeacon != null) {
						// iBeacon: build up mac address in form: UUID.MAJOR.MINOR
						macAdress = new StringBuilder().append(iBeacon.uuid).append(".").append(iBeacon.major).append(".")
								.append(iBeacon.minor).toString().toUpperCase(Locale.US);

					} else {
						// this is no ibeacon => skip if name is not available
						if (packet.getName() == null) {
							logger.debug("skipped non-ibeacon-device with null-name: " + packet.device.getAddress());
							continue;
						} else {
							macAdress = packet.getName();
						}
					}

					BeaconEvent bp = new BeaconEvent(sourceId, DeviceInfo.getDeviceId(), Networktype.BLUETOOTH_LE, packet.timestamp, getLastSeen(macAdress),
							packet.rssi);
					bp.setSsid(macAdress);

					// populate ibeacon specific data
					if (iBeacon != null) {
						bp.txPower = iBeacon.txPower;
						// Overrides the BLUETOOTH_LE type set by the constructor.
						bp.networkType = Networktype.IBEACON;
					}

					if (consumer != null)
						consumer.handle(bp);
				} catch (InterruptedException e) {
					// The interrupt is swallowed; the loop only ends if running was cleared first.
					logger.debug("BluetoothQueueThread interrupted");
				}
			}
			// Drops packets left when the thread exits.
			packetQueue.clear();
		}
	}

	private class BluetoothScannerThread extends Thread {
		private volatile boolean running = true;
		/**
		 * Zero lets the first reset happen at once.
		 */
		private long lastResetTime = 0;
		private int resetCount = 0;

		public BluetoothScannerThread() {
			super("bluetoothScannerThread");
		}
		
		/**
		 * resetCount drops back once a minute has passed since the last reset, so the adapter is
		 * reset at most once a minute. Other calls only mark the stack alive, so the next cycle
		 * does not try again.
		 */
		private void resetStack() {
			if (lastResetTime + 60000 <= System.currentTimeMillis()) {
				resetCount = 0;
			}
			if (resetCount < 1 && lastResetTime + 60000 <= System.currentTimeMillis()) {
				// Disabling makes AdapterStateReceiver see STATE_OFF and re-enable the adapter;
				// this thread waits up to 10 s for the STATE_ON notify.
				adapter.disable();
				synchronized (resetLock) {
					try {
						resetLock.wait(10000);
					} catch (InterruptedException e) {
						logger.debug("interrupted while waiting for bluetooth stack reset", e);
					}
				}
				resetCount++;
				lastResetTime = System.currentTimeMillis();
			} else {
				stackAlive = true;
				logger.debug("didn't reset bluetooth stack because it has been reset already");
			}
				
		}

		private void stopScan() {
			logger.debug("stopping scan");
			adapter.stopLeScan(BluetoothSource.this);
		}

		private void startScan() {
			if (!adapter.isEnabled()) {
				logger.debug("bluetooth was disabled");
				adapter.enable();
			}
			// Retries every 100 ms until the adapter accepts the scan; an interrupt abandons the
			// attempt.
			while (!adapter.startLeScan(BluetoothSource.this)) {
				logger.debug("couldn't start LeScan - retrying");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					logger.debug("interrupted while restarting scan", e);
					break;
				}
			}
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			logger.debug("Started BluetoothSourceThread");
			while (running) {
				// A non-null priority means onClaim changed it since the last cycle; the change is
				// confirmed to the consumer once and then cleared.
				stopScan();
				if (priority != null) {
					ClaimEvent pp = new ClaimEvent(priority);
					pp.setProducerId(sourceId);
					logger.debug("Finished changing priority to " + priority);
					if (consumer != null)
						consumer.handle(pp);
					priority = null;
					stackAlive = true;
				}
				// wait 3 times the sleeping time between scans
				try {
					// Worked delays: PRIORITY_HIGH 0 ms, NORMAL 1500 ms, BACKGROUND 90000 ms. An
					// interrupt from onClaim lands here and restarts the loop, so the new priority
					// is confirmed at once.
					Thread.sleep(sleepBetweenScans * 3);
				} catch (InterruptedException e) {
					logger.debug("Was interrupted BluetoothSourceThread");
					continue;
				}
				startScan();

				// reset the bluetooth stack if we didn't receive scan results the last 4 seconds 
				if (!stackAlive) {
					logger.debug("bluetooth stack seems to be dead - resetting");
					resetStack();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						logger.debug("interrupted while waiting for bluetooth stack to recover from reset", e);
					}
					// Skips SCAN_FINISHED, since no window was listened to after a reset.
					continue;
				} else {
					stackAlive = false;
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						logger.debug("Was interrupted BluetoothSourceThread");
						continue;
					}
				}

				ProducerEvent pep = new ProducerEvent(ProducerEventType.SCAN_FINISHED);
				pep.setProducerId(sourceId);
				if (consumer != null)
					consumer.handle(pep);
			}
			stopScan();
		}
	}

	private class AdapterStateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// A missing extra yields 0, which matches no case.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				logger.debug("received new state for adapter: " + state);
				switch(state) {
				case BluetoothAdapter.STATE_ON:
					stackAlive = true;
					synchronized(resetLock) {
						resetLock.notifyAll();
					}
					break;
				case BluetoothAdapter.STATE_OFF:
					// Turns the adapter back on after resetStack disables it, and also after it is
					// switched off by anything else.
					adapter.enable();
					break;
				}
			}
		}
	}

	/**
	 * Does nothing while the scanner thread is alive; with no adapter it returns before
	 * registering or starting threads.
	 */
	public void start() {
		if (scannerThread != null && scannerThread.isAlive())
			return;
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			logger.error("started, but no BluetoothAdapter available");
			return;
		}

		// remember if bluetooth was enabled at startup for shutdown
		wasBluetoothEnabled = adapter.isEnabled();

		// register bluetooth state listener
		stateReceiver = new AdapterStateReceiver();
		context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		// register with the scan manager
		com.norlavik.bluetooth.ClaimManager.INSTANCE.register(this, this);

		// start queue thread
		queueThread = new BluetoothQueueThread();
		queueThread.start();

		// start background thread
		scannerThread = new BluetoothScannerThread();
		scannerThread.start();

		// Reaches the consumer only if register was called before start.
		ProducerEvent pep = new ProducerEvent(ProducerEventType.PRODUCER_ARRIVED);
		pep.setProducerId(sourceId);
		pep.setDeviceId(DeviceInfo.getDeviceId());
		if (consumer != null)
			consumer.handle(pep);
	}

	public void stop() {
		if (scannerThread == null || !scannerThread.isAlive())
			return;

		// stop background thread
		scannerThread.running = false;
		// running is cleared before the interrupt so a loop woken from sleep or take exits instead
		// of starting another cycle.
		scannerThread.interrupt();

		// unregister state receiver
		context.unregisterReceiver(stateReceiver);

		// stop queue thread
		queueThread.running = false;
		queueThread.interrupt();

		ProducerEvent pep = new ProducerEvent(ProducerEventType.PRODUCER_LEFT);
		pep.setProducerId(sourceId);
		if (consumer != null)
			consumer.handle(pep);			

		if (!wasBluetoothEnabled) {
			logger.debug("disabling bluetooth because it was disabled when indoo.rs was started");
			adapter.disable();
		}
	}

	@Override
	public void register(EventHandler<? extends Timestamped, ClaimEvent> consumer, Class<? extends Timestamped> sampleClass) {
		// Throws IllegalArgumentException unless sampleClass is exactly Timestamped.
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
		// The delay is set before priority, so the confirmation cycle already runs with the new
		// delay.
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
		priority = newPriority;
		if (scannerThread != null) {
			// Wakes the scanner thread from its sleep so the next cycle starts now.
			if (scannerThread.isAlive())
				scannerThread.interrupt();
			else
				logger.debug("AndroidBluetoothSource running although no thread is available");
		}
	}

	public long getSourceId() {
		return sourceId;
	}

	/**
	 * reserved is read and written only under this object's lock.
	 */
	public synchronized boolean isReserved() {
		return reserved;
	}

	public synchronized void setReserved(boolean reserved) {
		this.reserved = reserved;
	}
}
