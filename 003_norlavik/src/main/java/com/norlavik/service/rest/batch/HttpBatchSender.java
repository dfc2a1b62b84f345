/*
 * Adds HTTP transport to the batch manager: the constructor keeps the batch queue under the
 * context's cache directory with a 60000 ms flush interval and takes its executor and JSON mapper
 * from the RestClient. sendAsync queues a request on that executor. prepareRequest turns one
 * BatchableRequest into a PUT or POST carrying its headers and a UTF-8 JSON body, then runs it
 * with the RestClient's HTTP client. start switches the ConnectivityReceiver off while the timer
 * runs; stop hands the queue over to RestBatchService.
 */
package com.norlavik.service.rest.batch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlavik.device.DeviceInfo;
import com.norlavik.service.UserSession;
import com.norlavik.service.rest.RestClient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends queued requests over HTTP every 60 s. The sending happens inside the prepareRequest
 * override.
 */
public class HttpBatchSender extends RestBatchManager {
    private static final Logger logger = LoggerFactory.getLogger(HttpBatchSender.class.getSimpleName());

    private Executor executor;
    private RestClient restClient;
    private ObjectMapper mapper;
    private Context context;

    /**
     * @param context android Context, used for setting up intents and receivers
     * @param restClient RestClient providing the executor, the object mapper and the http client
     */
    public HttpBatchSender(Context context, RestClient restClient) {
        // With this interval, start() schedules the first flush after min(30000, 60000) = 30000 ms
        // and then one every 60000 ms.
        super(context.getCacheDir(), 60000);

        this.context = context;
        this.restClient = restClient;

        executor = restClient.getExecutor();
        mapper = restClient.getMapper();
    }

    @Override
    public void start() {
        super.start();

        // While this manager's timer is flushing, the connectivity receiver stays off;
        // RestBatchService switches it back on only when one of its flushes fails with an
        // IOException.
        ConnectivityReceiver.setEnabled(context, false);
    }

    @Override
    public void stop() {
        super.stop();

        // stop() has already cancelled the timer for good, so any later flush of the queue happens
        // through the service's onHandleIntent.
        context.startService(new Intent(context, RestBatchService.class));
    }

    private void execute2(Runnable r) {
        executor.execute(r);
    }

    /**
     * enqueue runs on the RestClient's executor, so the caller does no cache I/O; a failed enqueue
     * is only logged there and never reaches the caller.
     */
    public void sendAsync(final BatchableRequest request) {
        execute2(new Runnable() {
            @Override
            public void run() {
                enqueue(request);
            }
        });

    }


    @Override
    public void prepareRequest(BatchableRequest request) {
        super.prepareRequest(request);

        try {
            Uri.Builder builder = RestClient.buildUri(request.getEndpoint()).buildUpon();

            HttpEntityEnclosingRequest httpRequest = null;
            // Only PUT and POST are built. Any other method throws a RuntimeException, which the
            // catch below logs and swallows because it is not an IOException.
            if (request.getMethod() == BatchableRequest.RequestMethod.PUT) {
                httpRequest = new HttpPut(builder.build().toString());
            } else if (request.getMethod() == BatchableRequest.RequestMethod.POST) {
                httpRequest = new HttpPost(builder.build().toString());
            } else {
                throw new RuntimeException("unimplemented method requested");
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                httpRequest.addHeader(header.getKey(), header.getValue());
            }
            // Jackson 1.x reports serialization failures as IOException subclasses, and the
            // StringEntity constructor can throw UnsupportedEncodingException, so both of these
            // take the rethrow path as well.
            String jString = mapper.writeValueAsString(request.getData());
            httpRequest.setEntity(new StringEntity(jString, "UTF-8"));
            // The cast is needed because HttpEntityEnclosingRequest is not an executable request
            // type; HttpPut and HttpPost both extend HttpRequestBase.
            HttpResponse response = restClient.getHttpClient().execute((HttpRequestBase) httpRequest);
            // Any status other than exactly 200, for example 201 or 500, is only logged as a
            // warning. No exception is raised, so the request is treated as handled.
            if (response.getStatusLine().getStatusCode() != 200) {
                logger.warn("'" + response.getStatusLine().getReasonPhrase() + "'" +
                        " sending to " + request.getEndpoint());
            }
            response.getEntity().consumeContent(); // release the connection
        } catch (Exception e) {
            logger.error("couldn't execute request", e);
            if (e instanceof IOException) {
                // rethrown undeclared so that flush() keeps the request queued
                throw HttpBatchSender.<RuntimeException>sneakyThrow(e);
            }
        }
    }

    /**
     * The api-key header carries the session's user id, and the device uid is turned into a string
     * by concatenating it with "".
     */
    public void addAuthHeaders(UserSession clientSession, BatchableRequest request) {
        request.addHeader("x-indoors-api-key", clientSession.getUserId());
        request.addHeader("x-indoors-uid", DeviceInfo.INSTANCE.uid + "");
    }

    /**
     * The compiler infers T as RuntimeException at the call site, so a checked exception can be
     * thrown without a throws clause. The unchecked cast is erased, so the original exception
     * object is thrown. The return type only lets callers write throw; the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
