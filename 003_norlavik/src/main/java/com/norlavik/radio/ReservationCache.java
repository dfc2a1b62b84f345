package com.norlavik.radio;

import com.google.common.collect.Ordering;
import com.norlavik.data.PacketHandler;
import com.norlavik.radio.packet.DataPacket;
import com.norlavik.radio.packet.PriorityPacket;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps received DataPackets and periodically drops those older than timeoutMillis, which comes
 * from the current ScanManager claims.
 */
public final class ReservationCache extends PacketHandler<DataPacket, PriorityPacket> {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	private final SortedSet<DataPacket> reservations = Collections.synchronizedSortedSet(new TreeSet<DataPacket>());

	/**
	 * Daemon timer, so pending purges do not keep the JVM alive.
	 */
	private final Timer timer = new Timer(true);

    private volatile TimerTask purgeTask;

	volatile int timeoutMillis;

	volatile long nextExpiry = 0;

	public final boolean handlePacket(DataPacket packet) {
		reservations.add(packet);
		return true;
	}

	/**
	 * Uses the claims present at construction; schedulePurge must be called again when the claims
	 * change.
	 */
	public ReservationCache() {
		schedulePurge();
	}
	
	final class CleanupTask extends TimerTask {

        private ReservationCache owner;

        private CleanupTask() {
            this.owner = ReservationCache.this;
        }

		/**
		 * Keeps only packets at or after now minus timeoutMillis; with a timeout of 0 that cut-off
		 * is the current instant.
		 */
		public final void run() {
			long now = System.currentTimeMillis();
			owner.reservations.retainAll(owner.getReservationsSince(now - owner.timeoutMillis));
		}
	}

	/**
	 * Returns an unmodifiable copy taken under the set's lock, so callers can iterate it without
	 * locking.
	 */
	final Set<DataPacket> getReservationsSince(long instant) {
		DataPacket lowerPacket = new DataPacket(0l, null, null, instant, 0l, 0);
		Set<DataPacket> sinceSet;
		synchronized (reservations) {
			sinceSet = Collections.unmodifiableSet(new HashSet<DataPacket>(reservations.tailSet(lowerPacket)));
		}
		return sinceSet;
	}

	final void schedulePurge() {
		long oldTimeout = this.timeoutMillis;

		// Without a ScanManager or claims list, the timeout drops to 0 and no purge is scheduled.
		if (ScanManager.INSTANCE == null || ScanManager.INSTANCE.getClaims() == null) {
			this.timeoutMillis = 0;
		} else {
			synchronized (ScanManager.INSTANCE.getClaims()) {
				if (!ScanManager.INSTANCE.getClaims().isEmpty()) {
					// the largest reserved age of all claims
					this.timeoutMillis = ((Claim) new Ordering<Object>() {
						@Override
						public int compare(Object left, Object right) {
							Claim l = (Claim) left;
							Claim r = (Claim) right;
							return com.google.common.primitives.Ints.compare(l.reservedAge, r.reservedAge);
						}
					}.max(ScanManager.INSTANCE.getClaims())).reservedAge;
				} else {
					this.timeoutMillis = 0;
				}
			}
			if (null != this.purgeTask) {
				this.purgeTask.cancel();
				this.timer.purge();
			}
			synchronized (ScanManager.INSTANCE.getClaims()) {
				logger.debug("Reservations: {}", ScanManager.INSTANCE.getClaims());
				this.purgeTask = new CleanupTask();
				// The period is the timeout plus one second; a 5000 ms reserved age purges every
				// 6000 ms.
				this.timer.scheduleAtFixedRate(this.purgeTask, this.timeoutMillis + 1000, this.timeoutMillis + 1000);
                this.purgeTask.run();
				this.purgeTask = new CleanupTask();
				this.timer.scheduleAtFixedRate(this.purgeTask, this.timeoutMillis + 1000, this.timeoutMillis + 1000);
			}
			// nextExpiry shifts by the change in timeout: a pending expiry at now+2000 moves to
			// now+5000 when the timeout goes from 5000 to 8000.
			long now = System.currentTimeMillis();
			if (this.nextExpiry > now) {
				this.nextExpiry += this.timeoutMillis - oldTimeout;
			} else {
				this.nextExpiry = now + this.timeoutMillis - oldTimeout;
			}
		}
	}
}
