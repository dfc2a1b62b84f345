/*
 * Holds the BeaconEvents passed in by the event graph in a sorted synchronized set, and a daemon
 * Timer keeps only those no older than timeoutMillis. schedulePurge, called once by the
 * constructor, sets the timeout to the largest reservedAge among the ClaimManager claims, replaces
 * the periodic CleanupTask and shifts nextExpiry by the change in timeout. CleanupTask reads the
 * set through getReservationsSince, which copies the tail of the set under its lock.
 */
package com.norlavik.radio;

import com.google.common.collect.Ordering;
import com.norlavik.bluetooth.ClaimManager;
import com.norlavik.bluetooth.PriorityClaim;
import com.norlavik.events.AbstractNode;
import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;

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
 * Keeps received BeaconEvents and periodically drops those older than timeoutMillis, which comes
 * from the current ClaimManager claims.
 */
public final class ReservationCache extends AbstractNode<BeaconEvent, ClaimEvent> {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	/**
	 * Ordered by the BeaconEvent ordering, which tailSet in getReservationsSince relies on. Events
	 * that compare equal are kept only once.
	 */
	private final SortedSet<BeaconEvent> reservations = Collections.synchronizedSortedSet(new TreeSet<BeaconEvent>());

	private final Timer timer = new Timer(true);

    private volatile TimerTask purgeTask;

	/**
	 * Volatile because the timer thread reads it while schedulePurge writes it.
	 */
	volatile int timeoutMillis;

	volatile long nextExpiry = 0;

	public final boolean handle(BeaconEvent packet) {
		reservations.add(packet);
		return true;
	}

	public ReservationCache() {
		schedulePurge();
	}
	
	final class CleanupTask extends TimerTask {

        private ReservationCache owner;

        private CleanupTask() {
            this.owner = ReservationCache.this;
        }

		public final void run() {
			long now = System.currentTimeMillis();
			// With a timeout of 5000 and now at 100000, events from 95000 onward stay. With a
			// timeout of 0, only events at or after now stay.
			owner.reservations.retainAll(owner.getReservationsSince(now - owner.timeoutMillis));
		}
	}

	final Set<BeaconEvent> getReservationsSince(long instant) {
		// A probe event built from instant, used only as the lower bound for tailSet.
		BeaconEvent lowerPacket = new BeaconEvent(0l, null, null, instant, 0l, 0);
		Set<BeaconEvent> sinceSet;
		synchronized (reservations) {
			// Views of a synchronized sorted set must be read under its lock, so the tail is
			// copied before the lock is released.
			sinceSet = Collections.unmodifiableSet(new HashSet<BeaconEvent>(reservations.tailSet(lowerPacket)));
		}
		return sinceSet;
	}

	final void schedulePurge() {
		long oldTimeout = this.timeoutMillis;

		// Without a ClaimManager or claims list, the timeout drops to 0 and no purge is scheduled.
		if (ClaimManager.INSTANCE == null || ClaimManager.INSTANCE.getClaims() == null) {
			this.timeoutMillis = 0;
		} else {
			synchronized (ClaimManager.INSTANCE.getClaims()) {
				if (!ClaimManager.INSTANCE.getClaims().isEmpty()) {
					// the largest reserved age of all claims
					this.timeoutMillis = ((PriorityClaim) new Ordering<Object>() {
						@Override
						public int compare(Object left, Object right) {
							PriorityClaim l = (PriorityClaim) left;
							PriorityClaim r = (PriorityClaim) right;
							return com.google.common.primitives.Ints.compare(l.reservedAge, r.reservedAge);
						}
					}.max(ClaimManager.INSTANCE.getClaims())).reservedAge;
				} else {
					this.timeoutMillis = 0;
				}
			}
			// Cancels the previous task so that only one periodic cleanup stays on the timer.
			if (null != this.purgeTask) {
				this.purgeTask.cancel();
				this.timer.purge();
			}
			synchronized (ClaimManager.INSTANCE.getClaims()) {
				logger.debug("Reservations: {}", ClaimManager.INSTANCE.getClaims());
				this.purgeTask = new CleanupTask();
				// The period is the timeout plus one second. A timeout of 5000 runs the cleanup
				// after 6000 ms and then every 6000 ms.
				this.timer.scheduleAtFixedRate(this.purgeTask, this.timeoutMillis + 1000, this.timeoutMillis + 1000);
                // Runs one cleanup at once on the calling thread, then replaces the scheduled task
                // with a fresh one on the same period.
                this.purgeTask.run();
				this.purgeTask.cancel();
				this.purgeTask = new CleanupTask();
				this.timer.scheduleAtFixedRate(this.purgeTask, this.timeoutMillis + 1000, this.timeoutMillis + 1000);
			}
			long now = System.currentTimeMillis();
			// If the timeout goes from 2000 to 5000, a pending nextExpiry moves 3000 later.
			// Otherwise nextExpiry becomes now + 3000.
			if (this.nextExpiry > now) {
				this.nextExpiry += this.timeoutMillis - oldTimeout;
			} else {
				this.nextExpiry = now + this.timeoutMillis - oldTimeout;
			}
		}
	}
}
