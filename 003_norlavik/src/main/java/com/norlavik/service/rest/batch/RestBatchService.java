/*
 * An IntentService that flushes a batch queue for each intent it receives. onCreate builds a
 * single-thread executor, a RestClient on top of it and an HttpRestBatchManager, but never starts
 * the manager's timer. A successful flush disables the ConnectivityReceiver. An IOException
 * enables it so that a later connectivity change can retry. onDestroy ends the manager's timer
 * thread and the executor.
 */
package com.norlavik.service.rest.batch;

import android.app.IntentService;
import android.content.Intent;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.norlavik.service.rest.RestClient;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestBatchService extends IntentService {
    /**
     * Logs under HttpRestBatchManager's simple name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(HttpRestBatchManager.class.getSimpleName());

    private RestClient restClient;
    private HttpRestBatchManager batchManager;
    private ListeningExecutorService executor;

    public RestBatchService() {
        super(RestBatchService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A Guava listening decorator around one worker thread; RestClient receives it as its
        // executor.
        executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        restClient = new RestClient(executor, this);
        // Building the manager replaces RestBatchManager.instance and creates an idle timer
        // thread, which onDestroy must cancel.
        batchManager = new HttpRestBatchManager(this, restClient);
    }

    @Override
    public void onDestroy() {
        // Only the timer is cancelled: the manager was never started here, and its stop() would
        // start this service again.
        batchManager.timer.cancel();
        // shutdown lets tasks already queued finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // IntentService calls this on its worker thread one intent at a time and stops itself
            // once the queue is empty.
            batchManager.flush();

            ConnectivityReceiver.setEnabled(this, false);
        } catch (IOException e) {
            LOG.info("couldn't send all requests, trying again on next connectivity change", e);

            //try again later
            ConnectivityReceiver.setEnabled(this, true);
        }
    }
}
