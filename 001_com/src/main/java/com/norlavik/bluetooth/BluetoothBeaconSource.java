/*
 * Scans for Bluetooth LE advertisements, turns iBeacon packets into BeaconEvent objects and hands
 * them to a single registered listener, along with claim and producer lifecycle events. onLeScan
 * only enqueues raw packets. PacketQueueThread drains the queue, parses each packet and publishes
 * the result. ScannerThread runs the duty cycle: stop, pause, scan for 4 s, report SCAN_FINISHED.
 * onClaim changes the pause and interrupts ScannerThread, which then reports the new priority as a
 * ClaimEvent. The scanResponded flag, shared by the scan callback, the state receiver and
 * ScannerThread, acts as a watchdog that triggers a rate-limited adapter reset.
 */
package com.norlavik.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;

import com.google.common.base.Preconditions;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("NewApi")
public class BluetoothBeaconSource implements LeScanCallback, Producer {
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	private final Context context;
	private BluetoothAdapter adapter;
	private AdapterStateReceiver stateReceiver;
	private boolean adapterWasEnabled = false;
	/**
	 * Generated per instance from DeviceIdProvider with a fresh random seed, so two sources in one
	 * process get different ids; it is stamped on every event this class emits.
	 */
	private final long deviceId = DeviceIdProvider.INSTANCE.newId();
	/**
	 * Single listener, volatile because the queue and scanner threads read it while register and
	 * unregister run on the caller's thread; each use checks for null, so events are dropped while
	 * nothing is registered.
	 */
	private volatile EventHandler<Timestamped, ClaimEvent> listener;
	/**
	 * When true, onClaim ignores priorities whose level is below 4; read and written only through
	 * the synchronized accessors.
	 */
	private boolean claimsLocked = false;
	/**
	 * Set by onClaim and taken then nulled by ScannerThread under the instance lock, so each
	 * change is reported once; several claims before the thread wakes collapse to the last one.
	 */
	private volatile ClaimPriority currentPriority;
	/**
	 * Base pause in ms that ScannerThread triples; this default of 60,000,000 ms gives a
	 * 180,000,000 ms pause, so in practice the thread waits until onClaim or stop interrupts it.
	 */
	private volatile int sleepBetweenScans = 1 * 60 * 1000 * 1000;
	private LinkedBlockingQueue<ScanPacket> packetQueue;
	private PacketQueueThread queueThread;
	private volatile ScannerThread scannerThread;
	/**
	 * Watchdog flag: ScannerThread clears it before each 4 s scan window and checks it after the
	 * next startScan, while onLeScan, STATE_ON and a reported claim set it; it starts true so the
	 * first cycle never triggers a reset.
	 */
	private volatile boolean scanResponded = true;
	/**
	 * Monitor on which resetStack waits for the adapter to come back; AdapterStateReceiver
	 * notifies it on STATE_ON.
	 */
	private Object resetLock = new Object();

    @Deprecated
	private Map<String, Long> lastSeenTimes;


	/**
	 * Raw scan result with its arrival time, captured in onLeScan so the timestamp reflects
	 * reception rather than when the queue thread gets to it.
	 */
	private class ScanPacket {
		BluetoothDevice device;
		int rssi;
		long timestampMillis;
		byte[] scanRecord;

		public ScanPacket(BluetoothDevice device, int rssi, long timestampMillis, byte[] scanRecord) {
			super();
			this.device = device;
			this.rssi = rssi;
			this.timestampMillis = timestampMillis;
			this.scanRecord = scanRecord;
		}
	}

	public BluetoothBeaconSource(Context context) {
		this.context = context;
		// Capacity 5000 bounds memory if the queue thread falls behind; onLeScan decides what
		// happens when it is full.
		this.packetQueue = new LinkedBlockingQueue<BluetoothBeaconSource.ScanPacket>(5000);
		this.lastSeenTimes = new HashMap<String, Long>();
	}

	@Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
	    // Any callback, iBeacon or not, counts as a sign that the stack is alive.
	    scanResponded = true;
	    ScanPacket packet = new ScanPacket(device, rssi, System.currentTimeMillis(), scanRecord);
		// When the queue is full, all pending packets are discarded and only the newest is kept,
		// so a stalled consumer resumes with fresh data instead of a backlog of 5000 old packets.
		if (!packetQueue.offer(packet)) {
			logger.debug("packetQueue is full. clearing the whole queue");
			packetQueue.clear();
			if (!packetQueue.offer(packet)) {
				logger.error("couldn't offer packet to queue although it should be empty");
			}
		}
    }

	/**
	 * Returns 0 when no time is stored for the id.
	 */
	private long lastSeenOf(String beaconId) {
		Long l = lastSeenTimes.get(beaconId);
		return l != null ? l : 0;
	}

	private class PacketQueueThread extends Thread {
		private volatile boolean running = true;

		public PacketQueueThread() {
			super("bluetoothQueueThread");
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			logger.debug("Started BluetoothQueueThread");
			while(running) {
				try {
					// Blocks until a packet arrives; stop() interrupts this wait to end the loop.
					ScanPacket packet = packetQueue.take();
					// A null result means the record is not an iBeacon, and the packet is dropped.
					IBeaconParser.IBeacon ibeacon = IBeaconParser.parse(packet.scanRecord);
					if (ibeacon == null) //nothing to do for us here
						continue;

					// The id is uuid.major.minor in upper case; Locale.US keeps the case mapping
					// independent of the device locale.
					String beaconId = (ibeacon.uuid + "." + ibeacon.major + "." + ibeacon.minor).toUpperCase(Locale.US);
					BeaconEvent be = new BeaconEvent(deviceId, DeviceInfo.getDeviceId(), Networktype.IBEACON, packet.timestampMillis, lastSeenOf(beaconId), packet.rssi);
					be.setBeaconId(beaconId);
					be.txPower = ibeacon.txPower;

					if (listener != null) {
						listener.handle(be);
					}
				} catch (InterruptedException e) {
					logger.debug("BluetoothQueueThread interrupted");
					// With running false after stop(), the while check ends the loop; otherwise
					// the thread goes back to waiting.
					continue; //loop will exit
				}
			}
			// Drops packets left after stop, so the queue thread created by a later start does not
			// replay them from the shared queue.
			packetQueue.clear();
		}
	}

    /**
     * This thread handles start/stop of bluetooth scans.
     * It is also responsible to detect BT-stack errors and force a reset.
     */
	private class ScannerThread extends Thread {
		private volatile boolean running = true;
		private long lastResetTime = 0;
		private int resetAttempts = 0;

		public ScannerThread() {
			super("bluetoothScannerThread");
		}

		/**
		 * Rate-limits resets to one per 60 s: on the first call lastResetTime is 0, so the counter
		 * is cleared and the reset proceeds, leaving resetAttempts at 1 and lastResetTime at now;
		 * a call 30 s later hits the guard and returns, while one 61 s later clears the counter
		 * and resets again.
		 */
		private void resetStack() {
            // the bluetooth stack seems to be dead, for whatever reason. we try the only thing we can do:
            // kill it hard and start it again
            if ((lastResetTime + 60 * 1000) <= System.currentTimeMillis()) {
                resetAttempts = 0;
            }
            if (resetAttempts >= 1 || (lastResetTime + 60 * 1000) > System.currentTimeMillis()) {
                // Marks the stack as responsive so the next cycle does not ask for another reset
                // during the cool-down.
                scanResponded = true;
                logger.debug("didn't reset bluetooth stack because it has been reset already");
                return;
            }
            // The receiver turns the adapter back on unless airplane mode is on. STATE_ON, an
            // interrupt from stop() or onClaim, or 10 s release the wait.
            adapter.disable();
            // the state receiver notifies once the adapter is on again
            synchronized (resetLock) {
                try {
                    resetLock.wait(10000);
                } catch (InterruptedException e) {
                    logger.debug("interrupted while waiting for bluetooth stack reset", e);
                }
            }
            // Counted and timed after the wait, so the 60 s window starts when the adapter is back
            // or the 10 s wait ran out.
            resetAttempts++;
            lastResetTime = System.currentTimeMillis();
        }

		private void stopScan() {
			logger.debug("stopping scan");
			// Called at the start of every cycle and once more when the loop exits.
			adapter.stopLeScan(BluetoothBeaconSource.this);
		}

		private void startScan() {
		    // Turns the adapter back on first if it was switched off in the meantime.
		    if (!adapter.isEnabled()) {
                logger.debug("bluetooth was disabled");
                adapter.enable();
            }

			// Retries every 100 ms until startLeScan succeeds; an interrupt from onClaim or stop
			// abandons the attempt and returns to the run loop.
			while(!adapter.startLeScan(BluetoothBeaconSource.this)) {
				logger.debug("couldn't start LeScan - retrying");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
                    logger.debug("interrupted while restarting scan", e);
					return;
				}
			}
		}


		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			logger.debug("Started BluetoothSourceThread");
			// Each cycle stops the scan, publishes any pending priority, pauses, and skips the
			// rest in airplane mode. It then scans, checks the watchdog, scans for 4 s and reports
			// SCAN_FINISHED. An interrupt during a pause restarts the cycle at stopScan, which is
			// how a new interval from onClaim takes effect at once.
			while(running) {
				stopScan();
				ClaimPriority reported;
				// Reading and clearing under the instance lock pairs with onClaim, so a claim made
				// between the read and the reset is not lost.
				synchronized (BluetoothBeaconSource.this) {
					reported = currentPriority;
					currentPriority = null;
				}
				if (reported != null) {
					ClaimEvent claimEvent = new ClaimEvent(reported);
					claimEvent.setDeviceId(deviceId);
					logger.debug("Finished changing priority to " + reported);
					if (listener != null) {
						listener.handle(claimEvent);
					}
					scanResponded = true; //reset the failsafe
				}
				try {
					// Pause is three times sleepBetweenScans: 0 ms for PRIORITY_HIGH, 1500 ms for
					// PRIORITY_NORMAL and 90 s for PRIORITY_BACKGROUND.
					Thread.sleep(sleepBetweenScans * 3);
				} catch (InterruptedException e) {
					logger.debug("Was interrupted BluetoothSourceThread");
					continue;
				}
				if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
					//airplane mode is on. we'll just wait until it is disabled for good
					try {
						Thread.sleep(4 * 1000);
					} catch (InterruptedException e) {
						logger.debug("Was interrupted BluetoothSourceThread");
					}
					continue;
				}
				startScan();  // retries itself until scanning has started

				// False here means no packet arrived since the flag was cleared before the
				// previous 4 s window, so the stack is taken to be stuck.
				if (!scanResponded) {
				    //the bluetooth stack is blocked. we can only hope that resetting it will pick up
	                logger.debug("bluetooth stack seems to be dead - resetting");
	                resetStack();
                    try {
                        // Gives the adapter 10 s more to recover before the next cycle stops and
                        // restarts the scan.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        logger.debug("interrupted while waiting for bluetooth stack to recover from reset", e);
                    }
                    continue;
				}

				scanResponded = false; //we'll see if we get a new response after waiting
				try {
					Thread.sleep(4 * 1000);
				} catch (InterruptedException e) {
					logger.debug("Was interrupted BluetoothSourceThread");
					continue;
				}

                // Tells the listener that one scan window has ended.
                ProducerEvent scanFinished = new ProducerEvent(ProducerEventType.SCAN_FINISHED);
                scanFinished.setDeviceId(deviceId);
                if (listener != null) {
                    listener.handle(scanFinished);
                }
			}
			stopScan();
		}
	}

	/**
	 * Registered only between start and stop; its two cases drive the re-enable and wake-up that
	 * resetStack relies on.
	 */
	private class AdapterStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as 0, which matches neither case and is ignored.
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                logger.debug("received new state for adapter: " + newState);
                switch (newState) {
                case BluetoothAdapter.STATE_OFF:
                    if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
                        adapter.enable();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    // Turning on counts as a response, so the watchdog does not fire again right
                    // after a reset.
                    scanResponded = true;
                    synchronized (resetLock) {
                        resetLock.notifyAll();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does nothing while a scanner thread is alive; without an adapter it returns before
     * registering anything, so a later stop() finds no thread and also does nothing.
     */
    public void start() {
		if (scannerThread != null && scannerThread.isAlive()) {
			return;
		}
		adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            logger.error("started, but no BluetoothAdapter available");
            return;
        }
        // Remembered before anything here enables the adapter, so stop() can restore an adapter
        // that was off.
        adapterWasEnabled = adapter.isEnabled();

		stateReceiver = new AdapterStateReceiver();
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		ClaimManager.INSTANCE.register(this, this);
		queueThread = new PacketQueueThread();
		queueThread.start();

		// Started after the queue thread, so packets from the first scan already have a consumer.
		scannerThread = new ScannerThread();
		scannerThread.start();

		ProducerEvent producerEvent = new ProducerEvent(ProducerEventType.PRODUCER_ARRIVED);
		producerEvent.setDeviceId(deviceId);
		producerEvent.setDeviceInfo(DeviceInfo.getDeviceId());
		if (listener != null) {
			listener.handle(producerEvent);
		}
    }

    /**
     * Does nothing unless the scanner thread is alive; running is cleared before the interrupt so
     * the interrupted pause ends the loop instead of starting another cycle.
     */
    public void stop() {
		if (scannerThread == null || !scannerThread.isAlive()) {
			return;
		}
		scannerThread.running = false;
		scannerThread.interrupt();

		// Unregistered before the final disable below, so that switch-off is not undone by the
		// receiver's STATE_OFF handling.
		context.unregisterReceiver(stateReceiver);

		queueThread.running = false;
		queueThread.interrupt();

		ProducerEvent producerEvent = new ProducerEvent(ProducerEventType.PRODUCER_LEFT);
		producerEvent.setDeviceId(deviceId);
		if (listener != null) {
			listener.handle(producerEvent);
		}
		
		if (!adapterWasEnabled) {
			logger.debug("disabling bluetooth because it was disabled when examplenav was started");
			adapter.disable();
		}
    }

	@Override
    public void register(EventHandler<? extends Timestamped, ClaimEvent> listener, Class<? extends Timestamped> eventClass) {
		// Only Timestamped.class itself is accepted; any other class, subclasses included, makes
		// checkArgument throw IllegalArgumentException, and the cast below is unchecked.
		Preconditions.checkArgument(Timestamped.class.equals(eventClass));
		this.listener = (EventHandler<Timestamped, ClaimEvent>) listener;
    }

	@Override
    public void unregister(EventHandler<? extends Timestamped, ClaimEvent> listener) {
		// The assert runs only with assertions enabled; otherwise any argument clears the current
		// listener.
		assert this.listener.equals(listener);
		this.listener = null;
    }

	@Override
	public void onClaim(ClaimEvent event, EventHandler<? extends Timestamped, ClaimEvent> listener) {
		ClaimPriority priority = event.getPriority();
		// While claims are locked, only priorities of level 4 or more get through; all others
		// return without changing anything.
		if (priority.getLevel() < 4 && getClaimsLocked()) {
			logger.debug("ignored new claim");
			return;
		}

		logger.debug("Old sleepBetweenScans: {}, new Priority will be: {}", sleepBetweenScans, priority);
		// Intervals in ms, tripled by ScannerThread; an unknown priority keeps the old interval
		// but is still stored and reported.
		switch (priority) {
		case PRIORITY_HIGH:
			sleepBetweenScans = 0 * 1000;
			break;
		case PRIORITY_NORMAL:
			sleepBetweenScans = 500;
			break;
		case PRIORITY_BACKGROUND:
			sleepBetweenScans = 30 * 1000;
			break;
		case PRIORITY_OPPORTUNISTIC:
			// use same scan cycles as with priority off
		case PRIORITY_OFF:
			sleepBetweenScans = 1 * 60 * 1000 * 1000;
			break;
		default:
			logger.debug("received unknown priority: " + priority);
		}

		// Stored under the same lock that ScannerThread uses to take it.
		synchronized (this) {
			currentPriority = priority;
		}
		if (scannerThread != null) {
			if (scannerThread.isAlive()) {
				// The interrupt cuts short whatever the scanner is waiting on, so the new interval
				// and ClaimEvent apply in the current cycle.
				scannerThread.interrupt();
			} else {
				logger.debug("AndroidBluetoothSource running although no thread is available");
			}
		}
	}

	public long getDeviceId() {
		return deviceId;
	}

	public synchronized boolean getClaimsLocked() {
		return claimsLocked;
	}

	public synchronized void setClaimsLocked(boolean claimsLocked) {
		this.claimsLocked = claimsLocked;
	}
}
