/*
 * Holds a queue of BatchableRequests that is saved to disk when possible and kept in memory
 * otherwise. A Timer calls flush every intervalMillis. flush sends each non-wrappable request on
 * its own. It merges wrappable requests by endpoint into one request whose data is the list of
 * their data, and removes requests only after prepareRequest returns. Subclasses do the sending in
 * prepareRequest. start must run before stop, reschedule or setInterval, because flushTask is null
 * until then. The static instance refers to the most recently constructed manager.
 */
package com.norlavik.service.rest.batch;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the base functionality for the HTTP-style batch manager,
 * will periodically send the requests currently in the queue.
 */
public abstract class RestBatchManager {
    private static final Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public static RestBatchManager instance;
    protected RequestQueue queue;
    protected int intervalMillis;
    protected Timer timer;
    protected BatchFlushTask flushTask;

    public RestBatchManager(File cache, int interval) {
        this.intervalMillis = interval;
        // A Timer runs its tasks one after another on a single thread, so two flushes from this
        // timer never overlap.
        this.timer = new Timer("RestBatchManager-Timer");

        // If the cache file cannot be created, requests are kept only in memory and are lost when
        // the process ends.
        try {
            queue = new DiskRequestQueue(cache);
        } catch (IOException e) {
            log.debug("couldn't create RequestDiskCache, falling back to RequestTemporaryCache", e);
            queue = new InMemoryRequestQueue();
        }

        this.instance = this;
    }

    public void start() {
        //first time scheduling we wait at most 30 seconds.
        long minDelay = 30000;
        // The first flush waits at most 30000 ms: an interval of 60000 gives 30000, and an
        // interval of 10000 gives 10000.
        int initialdelay = Math.min((int) minDelay, intervalMillis);

        flushTask = new BatchFlushTask();

        timer.schedule(flushTask, initialdelay, intervalMillis);
    }

    public void stop() {
        flushTask.cancel();
        // A cancelled Timer rejects new tasks with IllegalStateException, so start, reschedule or
        // setInterval after stop fails on this instance.
        timer.cancel();
    }

    protected void reschedule() {
        // purge drops the cancelled task from the timer queue; the new task then waits a full
        // interval before its first run.
        flushTask.cancel();
        timer.purge();

        flushTask = new BatchFlushTask();
        timer.schedule(flushTask, intervalMillis, intervalMillis);
    }

    public void prepareRequest(BatchableRequest request) {
        // Epoch milliseconds as a String. The header goes on the request object itself, so a
        // request kept after a failed send gets it overwritten on the next try.
        request.addHeader("x-indoors-client-time", System.currentTimeMillis() + "");
    }

    /**
     * Sets the interval that the batching will take place at
     *
     * @param intervalMillis the interval in milliseconds.
     */
    public void setInterval(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        reschedule();
    }

    /**
     * Enqueues a request for sending to the backend,
     * This is an expensive operation as it performs persistence and
     * {@link com.norlavik.service.rest.batch.RestBatchManager#enqueue} should <b>always</b> be called from a background thread.
     *
     * @param request the BatchableRequest to enqueue.
     */
    public synchronized void enqueue(BatchableRequest request) {
        // Synchronized with flush, so an add waits for a running flush. On an IOException from
        // DiskRequestQueue the request is already in memory; only the disk copy lags.
        try {
            this.queue.add(request);
        } catch (IOException e) {
            log.error("couldn't enqueue request", e);
        }
    }

    public synchronized void flush() throws IOException {
        // Iterates a copy so that queue.remove during the loops does not alter the list being
        // walked.
        ArrayList<BatchableRequest> requests = new ArrayList<BatchableRequest>(queue.getAll());
        // requests that may be wrapped, grouped by endpoint
        Multimap wrappable = HashMultimap.create();
        List<BatchableRequest> notWrappable = Lists.newArrayList();
        for (BatchableRequest request : requests) {
            if (request.isWrappable()) {
                wrappable.put(request.getEndpoint(), request);
            } else {
                notWrappable.add(request);
            }
        }

        for (BatchableRequest singleRequest : notWrappable) {
            // An IOException here ends flush; this request and all later ones stay queued, because
            // removal follows a successful send.
            prepareRequest(singleRequest);
            queue.remove(singleRequest);
        }

        for (String endpoint : (Set<String>) wrappable.keySet()) {
            Collection<BatchableRequest> batchableRequests = wrappable.get(endpoint);
            BatchableRequest first = (BatchableRequest) Iterables.getFirst(batchableRequests, (Object) null);
            BatchableRequest wrapper = new BatchableRequest();
            wrapper.setEndpoint(endpoint);
            wrapper.setMethod(first.getMethod());
            List<Object> wrappedData = Lists.newArrayList();
            for (BatchableRequest batchableRequest : batchableRequests) {
                assert batchableRequest.getMethod() == wrapper.getMethod() : "The method should always be the same";
                // Headers from all grouped requests go into one map, so a header name used by
                // several requests keeps only one value.
                for (Map.Entry<String, String> header : batchableRequest.getHeaders().entrySet()) {
                    wrapper.addHeader(header.getKey(), header.getValue());
                }
                wrappedData.add(batchableRequest.getData());
            }
            // For example, three wrappable requests to one endpoint with data A, B and C become
            // one request whose data is a list of those three.
            wrapper.setData(wrappedData);
            prepareRequest(wrapper);
            for (BatchableRequest batchableRequest : batchableRequests) {
                queue.remove(batchableRequest);
            }
        }
    }


    /**
     * The constructor is private, so only the manager creates these tasks, each bound to the
     * manager that made it.
     */
    final class BatchFlushTask extends TimerTask {
        private RestBatchManager manager;

        private BatchFlushTask() {
            this.manager = RestBatchManager.this;
        }

        @Override
        public final void run() {
            try {
                // Only IOException is caught here; it is logged, and the queue keeps the unsent
                // requests for the next run.
                manager.flush();
            } catch (IOException e) {
                log.info("couldn't send requests", e);
            }
        }
    }
}
