/*
 * Keeps BatchableRequests in a RequestCache and flushes them on a Timer. The cache is on disk
 * under the given directory, or held in memory if the disk cache cannot be created. start
 * schedules a FlushTask that calls flush periodically. stop, restartTimer and setIntervalMillis
 * all use that task, so start must run first. flush takes a snapshot of the cache, stamps the
 * non-wrappable requests and removes them, and builds one combined request per endpoint out of the
 * wrappable ones. It then removes those originals from the cache as well.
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

public abstract class RestBatchManager {
    /**
     * The anonymous subclass's enclosing class is always RestBatchManager, so subclasses log under
     * this name too.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Each constructor overwrites this, so it refers to the manager built last, including one
     * built by RestBatchService.
     */
    public static RestBatchManager instance = null;

    /**
     * IOExceptions from flush are logged and the task keeps its schedule. Any RuntimeException
     * escaping run() ends the java.util.Timer thread, and later schedule calls then throw
     * IllegalStateException.
     */
    final class FlushTask extends TimerTask {
        private RestBatchManager manager;

        private FlushTask() {
            this.manager = RestBatchManager.this;
        }

        @Override
        public final void run() {
            try {
                this.manager.flush();
                return;
            } catch (IOException e) {
                logger.info("couldn't send requests", e);
                return;
            }
        }
    }

    protected Timer timer;
    protected FlushTask flushTask;
    protected int intervalMillis;
    protected RequestCache requestCache;

    public RestBatchManager(File cacheDir, int intervalMillis) {
        this.intervalMillis = intervalMillis;

        // The constructor already creates the non-daemon timer thread, even if start is never
        // called; only timer.cancel() ends it.
        this.timer = new Timer("RestBatchManager-Timer");

        try {
            this.requestCache = new RequestDiskCache(cacheDir);
        } catch (IOException e) {
            logger.debug("couldn't create RequestDiskCache, falling back to RequestTemporaryCache", e);
            this.requestCache = new RequestTemporaryCache();
        }

        instance = this;
    }

    public void start() {
        // The first flush is capped at 30 s: an interval of 60000 gives 30000, while 10000 gives
        // 10000.
        final int firstFlush = Math.min(30000, intervalMillis);

        flushTask = new FlushTask();
        // A Timer cannot be rescheduled after cancel(), so calling start after stop throws
        // IllegalStateException.
        timer.schedule(flushTask, firstFlush, intervalMillis);
    }

    public void stop() {
        flushTask.cancel();
        timer.cancel();
    }

    /**
     * purge drops the cancelled task from the timer's queue. Unlike start, the new task waits a
     * full interval before its first run.
     */
    protected void restartTimer() {
        flushTask.cancel();
        timer.purge();

        flushTask = new FlushTask();
        timer.schedule(flushTask, intervalMillis, intervalMillis);
    }

    public void addTimestampHeader(BatchableRequest request) {
        //set timestamp on header
        final long timestamp = System.currentTimeMillis();

        request.addHeader("x-indoors-client-time", String.valueOf(timestamp));
    }

    /**
     * @param intervalMillis delay between flushing the request queue, default is 60s
     */
    public void setIntervalMillis(int intervalMillis) {
        this.intervalMillis = intervalMillis;
        restartTimer();
    }

    /**
     * If the cache throws an IOException, the request is dropped after logging.
     */
    public void enqueue(BatchableRequest request) {
        try {
            requestCache.add(request);
        } catch (IOException e) {
            logger.error("couldn't enqueue request", e);
        }
    }

    /**
     * Synchronized so that flushes of the same manager cannot overlap. The copy lets cache
     * removals happen while the loops iterate over the snapshot.
     */
    public synchronized void flush() throws IOException {
        List<BatchableRequest> requestCopy = new ArrayList<>(requestCache.getAll());

        //organize requests
        Multimap<String, BatchableRequest>
                groupedRequestsByEndpoint = HashMultimap.create();
        List<BatchableRequest> notGroupableRequests = Lists.newArrayList();
        for (BatchableRequest request : requestCopy) {
            if (request.isWrappable()) {
                groupedRequestsByEndpoint.put(request.getEndpoint(), request);
            } else {
                notGroupableRequests.add(request);
            }
        }

        //send off not grouped requests
        for (BatchableRequest request : notGroupableRequests) {
            addTimestampHeader(request);
            requestCache.remove(request);
        }

        //send off grouped requests
        for (String endpoint : (Set<String>) groupedRequestsByEndpoint.keySet()) {
            BatchableRequest request = new BatchableRequest();

            Collection<BatchableRequest> batch = groupedRequestsByEndpoint.get(endpoint);
            // It is never null, because every key has at least one value. The method is taken from
            // whichever element iterates first.
            BatchableRequest first = Iterables.getFirst(batch, null);

            request.setEndpoint(endpoint);
            request.setMethod(first.getMethod());

            List<Object> innerRequestDataList = Lists.newArrayList();
            //bring request bodies into array

            for (BatchableRequest batchRequestElement : batch) {
                // This check only runs when assertions are enabled.
                assert (batchRequestElement.getMethod() == request.getMethod()) : "The method should always be the same";
                // Headers from every element are copied onto the combined request; how a repeated
                // key combines depends on addHeader.
                for (Map.Entry<String, String> headers : batchRequestElement.getHeaders().entrySet()) {
                    request.addHeader(headers.getKey(), headers.getValue());
                }

                innerRequestDataList.add(batchRequestElement.getData());
            }

            // For example, three wrappable requests to one endpoint with bodies A, B and C become
            // one request whose data is a list of A, B and C, in multimap order.
            request.setData(innerRequestDataList);
            addTimestampHeader(request);

            //remove the sent elements from the cache
            for (BatchableRequest batchRequestElement : batch) {
                requestCache.remove(batchRequestElement);
            }
        }
    }
}
