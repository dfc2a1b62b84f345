/*
 * Represents one claim on ClaimManager.INSTANCE, holding a reserved age and a volatile requested
 * priority. requestPriority stores the priority, then submits a waiter to ClaimManager.executor
 * that joins the priority listeners, calls refresh and blocks until ClaimManager.isPending no
 * longer reports the confirmation as pending; the future yields that confirmation. close drops the
 * priority to OFF and passes the claim to release, and the finalizer does the same for a claim
 * that is still active.
 */
package com.norlavik.bluetooth;

import java.io.Closeable;
import java.util.concurrent.Callable;

import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriorityClaim implements Closeable {
	final static Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	private ClaimManager manager;

	public volatile ClaimPriority claimPriority = ClaimPriority.PRIORITY_OFF;
	public final int reservedAge;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Claim [claimPriority=").append(claimPriority)
				.append(", reservedAge=").append(reservedAge).append("]");
		return sb.toString();
	}
    /**
     * Active means this exact instance is still in the manager's claim collection.
     */
    public boolean isActive() {
        return manager.getClaims().contains(this);
    }

	/**
	 * reservedAge must be non-negative; the assert checks this only when assertions are enabled.
	 */
	PriorityClaim(final int reservedAge) {
		assert reservedAge >= 0;
		this.reservedAge = reservedAge;
		this.manager = ClaimManager.INSTANCE;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.manager != null && isActive()) {
			log.error("You forgot to close the claim " + toString() + ". This will lead to resource leaks!");
			close();
		}
	}

	/**
	 * Requests the given priority. The returned future completes once the
	 * requested priority has been confirmed.
	 */
	public com.google.common.util.concurrent.ListenableFuture<ClaimPriority> requestPriority(ClaimPriority priority) {
		// Set before the waiter starts and reread on every loop pass, so a later request changes
		// what an earlier waiter is waiting for.
		claimPriority = priority;
		final class PriorityWaiter implements PriorityListener, Callable {
            private volatile ClaimPriority confirmed;
			private PriorityClaim claim;

			PriorityWaiter(PriorityClaim claim) {
                this.claim = claim;
                this.confirmed = null;
            }

			@Override
			final public void onPriorityChanged(ClaimPriority priority) {
				synchronized (this) {
					this.confirmed = priority;
					this.notifyAll();
				}
			}

			private ClaimPriority waitForPriority() throws InterruptedException {
				log.debug("Waiting for a priority change in PriorityCallable");
				// Registration comes before refresh, so a change reported in response to the
				// refresh reaches this waiter.
				ClaimManager.INSTANCE.getPriorityListeners().add(this);
				ClaimManager.INSTANCE.refresh();
                synchronized(this) {
                    // Loops past spurious wakeups and past confirmations that are null or still
                    // pending against the requested priority.
                    while (this.confirmed == null ||
                    		ClaimManager.isPending(this.claim.claimPriority, this.confirmed)) {
                        this.wait();
                    }
                }
				boolean remove;
				if (!(remove = ClaimManager.INSTANCE.getPriorityListeners().remove(this))) {
					log.error("Didn't remove ClaimPriorityConfirmedListener.");
				}
                log.info("Successfully got new Priority {}, requested Priority was {}",
                		new Object[] { this.confirmed, this.claim.claimPriority });

                return this.confirmed;
			}

			@Override
			final public Object call() throws InterruptedException {
				return waitForPriority();
			}
			
		}
		PriorityWaiter callable = new PriorityWaiter(this);
		com.google.common.util.concurrent.ListenableFuture<ClaimPriority> future;
		future = ClaimManager.executor.submit(callable);
		return future;
	}

	@Override
	public void close() {
		claimPriority = ClaimPriority.PRIORITY_OFF;
		manager.release(this);
	}
}
