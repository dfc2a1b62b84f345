/*
 * Sends batched requests over HTTP with RestClient's HttpClient and flushes every 60000 ms from a
 * queue file in the app cache directory. RestBatchManager's timer calls flush, and flush calls
 * prepareRequest for each single or merged request. Sending happens synchronously on the timer
 * thread. enqueueAsync moves the queue's disk persistence onto RestClient's executor. start
 * disables ConnectivityReceiver, and stop starts RestBatchService.
 */
package com.norlavik.service.rest.batch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlavik.device.DeviceInfo;
import com.norlavik.service.ApiCredentials;
import com.norlavik.service.rest.RestClient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import lombok.SneakyThrows;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offers a batching mechanism for {@link BatchableRequest}
 * This implementation will perform the actual network call.
 */
public class HttpRestBatchManager extends RestBatchManager {
    private static final Logger log = LoggerFactory.getLogger(HttpRestBatchManager.class.getSimpleName());

    private Context context;
    private RestClient restClient;
    private ObjectMapper mapper;
    private Executor executor;

    /**
     * Prepares a new instance.
     *
     * @param context    {@link Context} associated to this instance.
     * @param restClient {@link RestClient} used in order to perform the REST requests.
     */
    public HttpRestBatchManager(Context context, RestClient restClient) {
        // With this 60000 ms interval, start's first flush comes after min(30000, 60000) = 30000
        // ms.
        super(context.getCacheDir(), 60000);

        this.context = context;
        this.restClient = restClient;
        executor = this.restClient.getExecutor();
        mapper = this.restClient.getMapper();
    }

    @Override
    public void start() {
        super.start();
        ConnectivityReceiver.setEnabled(context, false);
    }

    @Override
    public void stop() {
        super.stop();
        context.startService(new Intent(context, RestBatchService.class));
    }

    /**
     * Shares RestClient's executor, so queued persistence competes with API requests. A
     * RejectedExecutionException from execute reaches the caller.
     */
    private void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Executes {@link #enqueue(BatchableRequest)} on the executor provided by the {@link RestClient}
     * so it is safe to call from the UI thread.
     *
     * @param request the {@link BatchableRequest} to persist
     */
    public void enqueueAsync(final BatchableRequest request) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                enqueue(request);
            }
        });
    }

    @Override
    @SneakyThrows
    public void prepareRequest(BatchableRequest request) {
        super.prepareRequest(request);
        try {
            Uri uri = RestClient.buildUri(request.getEndpoint(), context);
            Uri.Builder builder = uri.buildUpon();

            HttpRequestBase httpRequest = null;

            if (request.getMethod() == BatchableRequest.RequestMethod.PUT) {
                httpRequest = new HttpPut(builder.build().toString());
            } else if (request.getMethod() == BatchableRequest.RequestMethod.POST) {
                httpRequest = new HttpPost(builder.build().toString());
            } else {
                // This exception is caught by the catch below, logged and not rethrown, so flush
                // still removes the request from the queue.
                throw new RuntimeException("unimplemented method requested");
            }

            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                httpRequest.addHeader(header.getKey(), header.getValue());
            }

            // For a merged request the data is a List, so the body becomes a JSON array. The cast
            // below holds because PUT and POST both carry an entity.
            String json = mapper.writeValueAsString(request.getData());
            ((HttpEntityEnclosingRequest) httpRequest).setEntity(new StringEntity(json, "UTF-8"));

            // Runs on the calling thread, which is normally the timer thread, and bypasses
            // RestClient.execute. Auth headers are therefore only present if they were stored in
            // the request's header map beforehand.
            HttpResponse response = restClient.getHttpClient().execute(httpRequest);

            int status = response.getStatusLine().getStatusCode();
            // A non-200 status is only logged; the call still returns normally, so flush treats
            // the request as sent and removes it.
            if (status != HttpStatus.SC_OK) {
                log.warn("'" + response.getStatusLine().getReasonPhrase() + "' sending to " + request.getEndpoint());
            }
            response.getEntity().consumeContent();
        } catch (Exception e) {
            log.error("couldn't execute request", e);
            // @SneakyThrows lets the IOException escape without a throws clause; flush then stops
            // and the request stays queued for the next run. Other exceptions are swallowed.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
        }
    }

    /**
     * Stores the same two headers RestClient adds into the request's header map, so they are
     * persisted with the queued request and sent when it is flushed.
     */
    public void addAuthHeaders(ApiCredentials cc, BatchableRequest request) {
        request.addHeader("x-indoors-api-key", cc.getApiKey());
        request.addHeader("x-indoors-uid", DeviceInfo.INSTANCE.uid + "");
    }
}
