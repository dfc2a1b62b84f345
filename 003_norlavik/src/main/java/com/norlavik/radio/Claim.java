/*
 * Holds one requested scan priority inside ScanManager's claim list. request stores the priority,
 * then runs a task on ScanManager.executor that registers as a pending listener, asks ScanManager
 * to update, and blocks until a granted priority satisfies the request; the returned future
 * completes with that grant. close sets the claim to PRIORITY_OFF and releases it, and finalize
 * does the same for a claim still held when collected.
 */
package com.norlavik.radio;

import java.io.Closeable;
import java.util.concurrent.Callable;

import com.norlavik.radio.packet.types.Priorities.ScanPriority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Claim implements Closeable {

    static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Volatile because the waiting task on the executor thread reads it while the caller may
     * change it.
     */
    public volatile ScanPriority priority = ScanPriority.PRIORITY_OFF;

    final int reservedAge;
    private ScanManager source;

    @Override
    public String toString() {
        return "Claim [claimPriority=" + priority + ", reservedAge=" + reservedAge + "]";
    }

    public boolean isHeld() {
        // Held means ScanManager still lists this claim.
        return source.getClaims().contains(this);
    }

    Claim(int reservedAge) {
        // Only checked when assertions are enabled.
        assert (reservedAge >= 0);
        this.reservedAge = reservedAge;

        source = ScanManager.INSTANCE;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if ((source != null) && isHeld()) {
            logger.error("You forgot to close the claim " + this.toString()
                    + ". This will lead to resource leaks!");
            close();
        }
    }

    /**
     * (Repeatedly) Request a ScanPriority for this {@code Claim}.
     * 
     * @param requestPriority
     *            Indicates the {@link ScanPriority} this claim should request.
     * @return a {@link com.google.common.util.concurrent.ListenableFuture Future} representation that returns the {@link ScanPriority}
     *         that was granted to this claim.
     */
    public com.google.common.util.concurrent.ListenableFuture<ScanPriority> request(ScanPriority requestPriority) {
        // Set before the task is submitted so the update it triggers already sees the new request.
        priority = requestPriority;

        class PriorityCallable implements PriorityListener, Callable {
            private volatile ScanPriority newPriority;
            private Claim claim;

            PriorityCallable(Claim claim) {
                this.claim = claim;
                newPriority = null;
            }

            @Override
            public final void onPriorityChanged(ScanPriority newRighteousPriority) {
                // Stores the grant and wakes waitForPriority under the same lock it waits on.
                synchronized (this) {
                    newPriority = newRighteousPriority;
                    notifyAll();
                }
            }

            private ScanPriority waitForPriority() throws InterruptedException {
                // register as priority listener
                logger.debug("Waiting for a priority change in PriorityCallable");
                // Registered before update() so a change fired by that update is not missed.
                ScanManager.INSTANCE.getPendingListeners().add(this);

                // trigger a priority update
                try {
                    ScanManager.INSTANCE.update();
                    synchronized (this) {
                        // wait until the granted priority satisfies the request
                        while ((newPriority == null)
                                || ScanManager.isUnsatisfied(claim.priority, newPriority)) {
                            wait();
                        }
                    }
                } finally {
                    // unregister the listener
                    ScanManager.INSTANCE.getPendingListeners().remove(this);
                }

                // return the granted priority
                logger.info("Successfully got new Priority {}, requested Priority was {}",
                        newPriority, claim.priority);
                return newPriority;
            }

            @Override
            public final Object call() throws InterruptedException {
                return waitForPriority();
            }
        };
        PriorityCallable callble = new PriorityCallable(this);
        // The future fails with InterruptedException if the task is cancelled while waiting.
        return ScanManager.executor.submit(callble);
    }

    @Override
    public void close() {
        priority = ScanPriority.PRIORITY_OFF;
        source.releaseClaim(this);
    }

}
