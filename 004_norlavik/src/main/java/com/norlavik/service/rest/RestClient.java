/*
 * Sends REST requests on a caller-supplied executor through one shared Apache HttpClient. Each
 * request is described by a ResponseHandler subclass: execute runs its createRequest on an
 * executor thread, adds the API key and device uid headers, and sends it. A 200 reply goes to
 * parseResponse and then Callback.onSuccess; any other status or exception goes to handleError and
 * Callback.onFailure. Interceptors add a version header, ask for gzip, and unwrap gzip replies. A
 * static appContext, set by the constructor and by buildUri, supplies debug server settings to the
 * URI helpers and the Endpoint enum.
 */
package com.norlavik.service.rest;

import android.content.Context;
import android.net.Uri;

import com.norlavik.library.DebugSettings;
import com.norlavik.service.ApiRequest;
import com.norlavik.device.DeviceInfo;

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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client that accesses the REST API.
 */
public class RestClient {

    /**
     * A logger
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    /**
     * The http client.
     */
    private final DefaultHttpClient httpClient;

    /**
     * The connection manager.
     */
    private final ThreadSafeClientConnManager connManager;

    private ObjectMapper mapper;

    /**
     * Used to run all request in it.
     */
    private Executor executor;

	/**
	 * Static and overwritten by every constructor and buildUri call, so the most recent context is
	 * the one the URI helpers and Endpoint use.
	 */
	private static Context appContext;

    /**
     * The constructor.
     * 
     * @param executor the executor to run all request at
     */
    public RestClient(Executor executor, Context context) {
        this.executor = executor;
        mapper = new ObjectMapper();

		RestClient.appContext = context;
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
        // Both timeouts are 60000 ms; a read that stalls longer surfaces as
        // SocketTimeoutException, which execute passes to handleError.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();

        // a custom debug server skips the host name check
        X509HostnameVerifier verifier;
		SSLSocketFactory sslSocketFactory;

		// A non-null result means a debug server is configured; Endpoint makes the same check to
		// replace its URIs.
		String serverUrl = DebugSettings.getServerUrl(appContext);
		if (serverUrl != null) {
			verifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
		} else {
			verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		}

		sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(verifier);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 80));
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));


        // The thread-safe manager lets several executor threads use the single httpClient at once.
        connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        httpClient = new DefaultHttpClient(connManager, params);

        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                // Added to every request this client sends, before the handler-specific auth
                // headers are sent.
                request.addHeader("x-indoors-version", "android;3.5.0");
            }
        });

        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                // Requests a compressed reply only when the request has no Accept-Encoding of its
                // own.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        // Replaces the entity with a decompressing wrapper when Content-Encoding lists gzip;
        // returning after the first match keeps the entity from being wrapped twice.
        httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                final Header encoding = entity != null ? entity.getContentEncoding() : null;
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

    /**
     * Decompresses lazily: each getContent call wraps the underlying stream in a new
     * GZIPInputStream.
     */
    private static class GzipResponseEntity extends HttpEntityWrapper {

        public GzipResponseEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() {
            try {
                return new GZIPInputStream(wrappedEntity.getContent());
            } catch (Throwable t) {
				// rethrow's generic cast is erased, so the original checked exception, such as an
				// IOException from the stream, propagates unchanged even though getContent
				// declares none. The RuntimeException return type only lets the throw statement
				// compile.
				throw rethrow(t);
			}
        }

        @Override
        public long getContentLength() {
            // -1 means unknown length, because the decompressed size differs from the compressed
            // Content-Length.
            return -1;
        }
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
		{
			throw (T)t; // rely on vacuous cast		 
		}
    }

    /**
     * The abstract methods are package-private, so subclasses must live in this package. execute
     * calls createRequest first, then handleResponse for a 200 reply or handleError otherwise.
     */
    public abstract static class ResponseHandler<T> {
        private final Callback<T> callback;
        private T result;

        public ResponseHandler(final Callback<T> callback) {
            this.callback = callback;
        }

        abstract HttpRequestBase createRequest();

        abstract T parseResponse(HttpResponse response);

        /**
         * An exception from parseResponse, or from the callback's own onSuccess, is routed to
         * handleError, so the callback can receive onFailure after onSuccess has started.
         */
        private void handleResponse(final HttpResponse response) {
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
         * Logs at warn level and then reports to the callback; a null callback means the error is
         * only logged.
         */
        public void handleError(Exception exception) {
            logger.warn(exception.getClass().getName() + ": " + exception.getMessage());
            if (callback != null) {
                callback.onFailure(exception);
            }
        }

        public interface Callback<T> {
            void onSuccess(T value);

            void onFailure(final Exception ex);
        }
    }

	public static Uri buildUri(String relativePath, Context context) {
		RestClient.appContext = context;
		String serverPath = DebugSettings.getServerPath("/indoors/rest/", context);
		return Endpoint.BASE_URI.getUri().buildUpon().path(serverPath + relativePath).build();
    }

	public String getBaseUrl() {
		String serverPath = DebugSettings.getServerPath("/indoors/rest/", appContext);
		return Endpoint.BASE_URI.getUri().buildUpon().path(serverPath).toString();
    }
    
    public enum Endpoint {
        BASE_URI(Uri.parse("https://api.service.example:443/")),
        BASE_URI_FALLBACK_80(Uri.parse("http://api.service.example:80/")),
        BASE_URI_FALLBACK_SECURE_80(Uri.parse("https://secureapi.service.example:80/"));

        private final Uri uri;

		/**
		 * Enum constants are built once, when Endpoint is first used, so the debug URL is read
		 * from whatever appContext holds then; later context changes do not update the URIs.
		 */
		Endpoint(Uri uri) {
			// a debug server url replaces every endpoint
			String serverUrl = DebugSettings.getServerUrl(appContext);
			if (serverUrl != null) {
				this.uri = Uri.parse(serverUrl);
			} else {
				this.uri = uri;
			}

        }

        public Uri getUri()
        {
            return this.uri;
        }
    }

    private void addAuthHeaders(HttpRequestBase request, ApiRequest apiRequest) {
		request.addHeader("x-indoors-api-key", apiRequest.getApiKey());
		// Concatenating with "" turns the uid into a header string whatever its type.
		request.addHeader("x-indoors-uid", DeviceInfo.INSTANCE.uid +"");
    }

    /**
     * Executes a request.
     * 
     * @param request that provides the authentication data.
     * @param handler that creates the request and handles the response.
     */
    public void execute(final ApiRequest request, final ResponseHandler<?> handler)
    {
        // If the executor refuses the task, execute throws RejectedExecutionException
        // synchronously, so that failure is reported on the caller's thread. Every other outcome,
        // including the callbacks, runs on the executor's thread.
        try {
	        executor.execute(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    HttpRequestBase httpRequest = handler.createRequest();
	                    addAuthHeaders(httpRequest, request);
	
	                    HttpResponse response = null;
	                    try {
							response = httpClient.execute(httpRequest);
	                        // Only status 200 counts as success; any other code, including other
	                        // 2xx codes, reaches the handler as an HttpResponseException carrying
	                        // the status and reason phrase.
	                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                            handler.handleResponse(response);
	                        } else {
	                            HttpResponseException responseException = new HttpResponseException(
	                                    response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
	                            handler.handleError(responseException);
	                        }
	                    } finally {
	                        // Consuming the entity releases the connection back to connManager.
	                        // This is needed after both success and error, since a reply left
	                        // unread keeps its connection in use.
	                        try {
	                            if (response != null && response.getEntity() != null) {
	                                response.getEntity().consumeContent();
	                            }
	                        } catch (IOException e) {
	                            logger.error("consume content", e);
	                        }
	                    }
	                } catch (UnknownHostException exception) {
	                    // UnknownHostException and SocketTimeoutException are both IOExceptions
	                    // and get the same handling as the general IOException case below.
	                    handler.handleError(exception);
	                } catch (SocketTimeoutException exception) {
	                    handler.handleError(exception);
	                } catch (IOException exception) {
	                    handler.handleError(exception);
	                } catch (RuntimeException exception) {
	                    // Also catches RuntimeExceptions thrown by createRequest or
	                    // addAuthHeaders, so a failing handler is reported instead of ending the
	                    // executor task silently.
	                    handler.handleError(exception);
	                }
	            }
	        });
        } catch (RejectedExecutionException exception) {
            logger.error("check http requests, executor overloaded!", exception);
            handler.handleError(exception);
        }
    }
}
