/*
 * Builds one shared Apache HttpClient with 60-second timeouts, HTTPS on ports 443 and 80, a
 * version header and gzip negotiation, and runs ApiRequest subclasses on an Executor. execute asks
 * the request for its HttpRequestBase, adds the API key and uid headers, and sends it. For status
 * 200 it calls handleResponse, which calls parseResponse and then the callback; any other status
 * or exception goes to handleError. The static appContext is shared by the constructor, buildUri,
 * getBaseUrl and RestEndpoint, and it must be set before RestEndpoint is first used, because the
 * enum reads it while its constants are built.
 */
package com.norlavik.service.rest;

import android.content.Context;
import android.net.Uri;

import com.norlavik.device.DeviceInfo;
import com.norlavik.library.DebugSettings;
import com.norlavik.service.ApiCredentials;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RestClient: creates request objects, sets up the http client and execute the
 * request.
 */
public class RestClient {

    private static final Logger log = LoggerFactory.getLogger(new Object() {
    }
            .
                    getClass().getEnclosingClass());

    private ObjectMapper mapper;
    private final DefaultHttpClient httpClient;
    private final ThreadSafeClientConnManager connectionManager;
    private Executor executor;

    /**
     * Static and overwritten by each constructor call and each buildUri(uri, context) call, so the
     * most recent context wins across all instances.
     */
    private static Context appContext;


    /** RestClient Endpoints
     *  A server url from the debug settings overrides the default uri.
     */
    public static enum RestEndpoint {
        BASE_URI(Uri.parse("https://api.rest-backend.example:443/")),
        BASE_URI_FALLBACK_80(Uri.parse("http://api.rest-backend.example:80/")),
        BASE_URI_FALLBACK_SECURE_80(Uri.parse("https://secureapi.rest-backend.example:80/"));

        private final Uri baseUri;

        /**
         * @param baseUri default Uri for rest endpoint
         */
        private RestEndpoint(Uri baseUri) {
            // Runs once per constant, when RestEndpoint is first touched, so a server URL set in
            // the debug settings later is not seen. When one is set, all three constants get that
            // same URI.
            String serverUrl = DebugSettings.getServerUrl(appContext);
            if (serverUrl != null) {
                this.baseUri = Uri.parse(serverUrl);
            } else {
                this.baseUri = baseUri;
            }
        }

        public Uri getUri() {
            return baseUri;
        }
    }

    public RestClient(Executor executor, Context context) {
        this.executor = executor;
        this.mapper = new ObjectMapper();
        appContext = context;

        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // 60000 ms serves as both the connect timeout and the socket read timeout.
        int timeout = 60000;
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        //host name verification for server calls
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        sslFactory.setHostnameVerifier(hostnameVerifier);

        //add  all schemes/ports that might be used by RestEndpoints
        // Port 80 over TLS serves BASE_URI_FALLBACK_SECURE_80, which names its port explicitly;
        // the 443 registration after it takes the https name, so 443 stays the default port.
        schemeRegistry.register(new Scheme("https", sslFactory, 80));
        schemeRegistry.register(new Scheme("https", sslFactory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));


        // The thread-safe manager lets several executor threads share the one httpClient at the
        // same time.
        connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        this.httpClient = new DefaultHttpClient(connectionManager, params);

        // Interceptors run for every request sent through this client, including the batch
        // manager's direct httpClient.execute calls, so those carry this header too.
        this.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                request.addHeader("x-indoors-version", "android;3.3.0");
            }
        });

        // A request that sets its own Accept-Encoding keeps it; only requests without one ask for
        // gzip.
        this.httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(HttpRequest request, HttpContext context) {
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        // Wraps the entity when any Content-Encoding element is gzip, ignoring case. For example,
        // "gzip" is decompressed on read and "identity" is left as is, so parseResponse always
        // sees plain bytes.
        this.httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(HttpResponse response, HttpContext context) {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header encoding = entity.getContentEncoding();
                if (encoding != null) {
                    for (HeaderElement element : encoding.getElements()) {
                        if (element.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipResponseEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public Executor getExecutor() {
        return executor;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    /**
     * Keeps the scheme, host and port of BASE_URI and replaces its path with what
     * DebugSettings.getServerPath returns for "/indoors/rest/".
     */
    public String getBaseUrl(){
        Context context = appContext;
        String serverPath = DebugSettings.getServerPath("/indoors/rest/", context);

        return RestEndpoint.BASE_URI.getUri().buildUpon().path(serverPath).toString();
    }

    private void addAuthHeaders(HttpRequestBase request, ApiCredentials apiCredentials) {
        request.addHeader("x-indoors-api-key", apiCredentials.getApiKey());
        // The uid is concatenated with "" to give the header a String value.
        request.addHeader("x-indoors-uid", DeviceInfo.INSTANCE.uid + "");
    }

    /**
     * Service method.
     * This method provides the basic functions to define a rest request.
     * To implement a rest request it is required to extend ApiRequest nad than pass an instance of the extended class to this call
     *
     * @param cc           api credentials
     * @param responseHandler instance of the implemented responsehandler
     */
    public void execute(final ApiCredentials cc, final ApiRequest<?> responseHandler) {
        // All network work runs on the executor; if the executor rejects the task it is logged
        // and passed to handleError.
        try {
            // execute returns at once; the callback later fires on an executor thread, not on the
            // caller's thread.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // IOExceptions and runtime exceptions from createRequest or the client are
                    // passed to the handler.
                    try {
                        // createRequest runs on the executor thread, so subclasses may do blocking
                        // work in it.
                        HttpRequestBase request = responseHandler.createRequest();

                        addAuthHeaders(request, cc);

                        HttpResponse response = null;
                        try {
                            // Send the request to the server.
                            response = httpClient.execute(request);

                            // Only 200 counts as success; 201 or 204, for example, reach
                            // handleError as an HttpResponseException with that code and reason
                            // phrase.
                            int status = response.getStatusLine().getStatusCode();
                            if (status == HttpStatus.SC_OK) {
                                responseHandler.handleResponse(response);
                            } else {
                                HttpResponseException ex = new HttpResponseException(response
                                        .getStatusLine().getStatusCode(), response.getStatusLine()
                                        .getReasonPhrase());
                                responseHandler.handleError(ex);
                            }
                        } finally {
                            // Consuming the entity in finally releases the pooled connection
                            // whether handling succeeded or not; without it, the manager's
                            // connections can stay allocated.
                            try {
                                if (response != null && response.getEntity() != null) {
                                    response.getEntity().consumeContent();
                                }
                            } catch (IOException e) {
                                log.error("consume content", e);
                            }
                        }
                    } catch (UnknownHostException e) {
                        responseHandler.handleError(e);
                    } catch (SocketTimeoutException e) {
                        responseHandler.handleError(e);
                    } catch (IOException e) {
                        responseHandler.handleError(e);
                    } catch (RuntimeException e) {
                        responseHandler.handleError(e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            log.error("check http requests, executor overloaded!", e);
            responseHandler.handleError(e);
        }
    }

    /**
     * A subclass supplies createRequest and parseResponse; RestClient.execute drives both, and the
     * outcome goes to the optional callback.
     */
    public static abstract class ApiRequest<T> {
        private final ResultCallback<T> callback;
        private T result;

        public ApiRequest(ResultCallback<T> callback) {
            this.callback = callback;
        }

        /**
         * Package-private, so only classes in this package can implement the request hooks.
         */
        abstract HttpRequestBase createRequest();

        abstract T parseResponse(HttpResponse response) throws Exception;

        /**
         * An exception from parseResponse, or from the callback's onSuccess, goes to handleError.
         * If onSuccess throws, onFailure is called after onSuccess for the same request.
         */
        private void handleResponse(HttpResponse response) {
            try {
                result = parseResponse(response);

                if (callback != null) {
                    callback.onSuccess(result);
                }
            } catch (Exception e) {
                handleError(e);
            }
        }

        /**
         * With a null callback, failures are only logged at warn level.
         */
        public void handleError(Exception e) {
            log.warn(e.getClass().getName() + ": " + e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }

        public static interface ResultCallback<T> {
            void onSuccess(T result);

            void onFailure(Exception e);

        }
    }

    /**
     * Sets appContext before touching RestEndpoint so the enum's first build can read the debug
     * server URL. With a server path of "/indoors/rest/", the path "auth/license" becomes
     * "/indoors/rest/auth/license" on the base host.
     */
    public static Uri buildUri(String uri, Context context) {
        appContext = context;
        Uri baseUri = RestEndpoint.BASE_URI.getUri();
        String serverPath = DebugSettings.getServerPath("/indoors/rest/", context);

        return baseUri.buildUpon().path(serverPath + uri).build();
    }

    /** The one-argument form the older request classes call; uses the context last given here. */
    public static Uri buildUri(String uri) {
        return buildUri(uri, appContext);
    }

    /**
     * Decompresses lazily: each getContent call wraps the underlying stream in a new
     * GZIPInputStream.
     */
    private static class GzipResponseEntity extends HttpEntityWrapper {

        public GzipResponseEntity(HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // Returns -1 because the decompressed size is not known in advance.
            return -1L;
        }
    }
}
