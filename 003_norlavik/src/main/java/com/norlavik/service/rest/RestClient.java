/*
 * Wraps one shared Apache HttpClient that every request goes through: a RestRequest subclass
 * builds the request, auth headers are added, and it is sent synchronously by execute or on the
 * executor by executeAsync, with only a 200 response handed to parseResponse. Interceptors stamp a
 * client version header, ask for gzip and swap gzip-encoded bodies for a decompressing GzipEntity.
 * Request URIs come from the static buildUri, which joins the base URI with the server path. Every
 * response entity is consumed in a finally block so its pooled connection is released.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import com.norlavik.device.DeviceInfo;
import com.norlavik.library.DebugSettings;
import com.norlavik.service.ClientSession;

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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http client with predefined json de-serialization
 */
public class RestClient {
  private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
  /**
   * Never reassigned here, so every URI is built from BASE_URI.
   */
  static private BaseUri baseUri = BaseUri.BASE_URI;
  private static final String serverPath = DebugSettings.getServerPath("/indoors/rest/");
  private final ThreadSafeClientConnManager connManager;
  private final DefaultHttpClient httpClient;
  private ObjectMapper mapper;
  private Executor executor;

  public enum BaseUri {
    BASE_URI (Uri.parse("https://api.positioning.example:443/")),
    BASE_URI_FALLBACK_80 (Uri.parse("http://api.positioning.example:80/")),
    BASE_URI_FALLBACK_SECURE_80 (Uri.parse("https://secureapi.positioning.example:80/"));

    private final Uri uri;

    /**
     * When a debug server URL is set, it replaces the URI of every constant, so all three point at
     * the same server.
     */
    BaseUri(Uri uri) {
      String debugUri = DebugSettings.getServerUrl();
      if(debugUri != null)
        this.uri = Uri.parse(debugUri);
      else
        this.uri = uri;
    }

    public Uri getUri() {
      return uri;
    }
  }


  /**
   * Builds the shared client once: HTTP/1.1, UTF-8 content, 60 second connect and read timeouts,
   * and the scheme registry the connection manager routes by.
   */
  public RestClient(Executor executor) {
    this.executor = executor;
    mapper = new ObjectMapper();

    HttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httpParams, "utf-8");
    HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
    HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
    
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    X509HostnameVerifier hostnameVerifier;
    // A configured debug server URL selects the verifier that accepts any host name; otherwise
    // browser-compatible host name checking applies.
    if(DebugSettings.getServerUrl() != null)
      hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
    else
      hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    sslSocketFactory.setHostnameVerifier(hostnameVerifier);
    schemeRegistry.register(new Scheme("https", sslSocketFactory, 80));
    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

    // The thread-safe manager pools connections across the executor's threads; a connection goes
    // back to the pool only once its response entity is consumed, which the finally blocks in
    // execute and executeAsync do.
    connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

    httpClient = new DefaultHttpClient(connManager, httpParams);

    httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
      @Override
      public void process(HttpRequest request, HttpContext context) {
        request.addHeader("x-indoors-version", "android;2.5.0_21");
      }
    });
    //request gzip; gzip responses are unwrapped by GzipEntity
    httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
      @Override
      public void process(
          final HttpRequest request,
          final HttpContext context)  {
        // A request that already set Accept-Encoding keeps its own value.
        if (!request.containsHeader("Accept-Encoding")) {
          request.addHeader("Accept-Encoding", "gzip");
        }
      }
    });
    httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
      @Override
      public void process(
          final HttpResponse response,
          final HttpContext context)  {
        final HttpEntity entity = response.getEntity();
        // Only the first gzip codec found matters; the entity is wrapped once, and other encodings
        // are left untouched.
        if (entity == null) return;
        final Header ceheader = entity.getContentEncoding();
        if (ceheader != null) {
          HeaderElement[] codecs = ceheader.getElements();
          for (HeaderElement codec : codecs) {
            if (codec.getName().equalsIgnoreCase("gzip")) {
              response.setEntity(
                  new GzipEntity(response.getEntity()));
              return;
            }
          }
        }
      }
    });
  }

  /**
   * Subclasses supply createRequest and parseResponse; the client calls the first to build the
   * request and the second only on a 200 response.
   */
  public abstract static class RestRequest<T> {
    private final ResponseCallback<T> callback;
    private T result;

    public RestRequest(ResponseCallback<T> callback) {
      this.callback = callback;
    }

    /**
     * creates HttpRequestBase
     * @return request
     */
    abstract HttpRequestBase createRequest();

    /**
     * parse httpResponse to deliver it as callback result
     */
    abstract T parseResponse(HttpResponse response) throws Exception;

    /**
     * Used by executeAsync: any exception from parseResponse or from the callback's onSuccess is
     * routed to onError, so a callback can see onError after onSuccess.
     */
    private void handleResponse(HttpResponse response) {
      try {
        result = parseResponse(response);
        if (callback != null) callback.onSuccess(result);
      } catch (Exception error) {
        onError(error);
      }
    }

    /**
     * Also called directly by executeAsync for non-200 statuses, I/O failures and rejected tasks;
     * logs a warning, then forwards the error if there is a callback.
     */
    public void onError(Exception error) {
      log.warn(error.getClass().getName() + ": " + error.getMessage());
      if (callback != null) callback.onError(error);
    }

    public interface ResponseCallback<T> {
      void onSuccess(T type);
      void onError(Exception error);
    }
  }

  public HttpClient getHttpClient() {
    return httpClient;
  }

  public Executor getExecutor() {
    return executor;
  }

  public ObjectMapper getObjectMapper() {
    return mapper;
  }

  public String getBaseUrl() {
    // path replaces any path on the base URI while keeping its scheme, host and port.
    return baseUri.getUri().buildUpon().path(serverPath).toString();
  }

  public static Uri buildUri(String path) {
    // For example, buildUri("buildings") keeps the base scheme, host and port and sets the path to
    // serverPath followed by buildings.
    return baseUri.getUri().buildUpon().path(serverPath + path).build();
  }

  /**
   * The session's user id is sent as the API key, next to the device uid turned into a string.
   */
  private void addAuthHeaders(HttpRequestBase request, ClientSession session) {
    request.addHeader("x-indoors-api-key", session.getUserId());
    request.addHeader("x-indoors-uid", DeviceInfo.INSTANCE.uid + "");
  }

  /**
   * execute HttpRequestBase on the calling thread and return object of response body
   * @param session
   * @param request
   * @return response
   */
  public <T> T execute(ClientSession session, RestRequest<T> request) throws Exception {
    org.apache.http.client.methods.HttpRequestBase httpRequest = request.createRequest();
    addAuthHeaders(httpRequest, session);
    HttpResponse response = null;
    try {
      response = httpClient.execute(httpRequest);
      // Any status other than 200 throws HttpResponseException with the status code and reason
      // phrase, and the body is not parsed.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        return request.parseResponse(response);
      } else {
        throw new HttpResponseException(
            response.getStatusLine().getStatusCode(),
            response.getStatusLine().getReasonPhrase()
        );
      }
    } finally {
      // Runs on success and failure alike so the connection is released; a failure while draining
      // the body is only logged.
      try {
        if (response != null && response.getEntity() != null) {
          response.getEntity().consumeContent();
        }
      } catch (IOException e) {
        log.error("consume content", e);
      }
    }
  }

  /**
   * execute HttpRequestBase on the executor and return response in callback
   * @param session
   * @param request
   */
  public void executeAsync(final ClientSession session, final RestRequest<?> request) {
    // Callbacks therefore run on an executor thread, not on the caller's.
    try {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            org.apache.http.client.methods.HttpRequestBase httpRequest = request.createRequest();
            addAuthHeaders(httpRequest, session);
            HttpResponse response = null;
            try {
              response = httpClient.execute(httpRequest);
              // Status OK
              if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                request.handleResponse(response);
              } else {
                HttpResponseException e = new HttpResponseException(
                    response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase()
                );
                request.onError(e);
              }
            } finally {
              try {
                if (response != null && response.getEntity() != null) {
                  response.getEntity().consumeContent();
                }
              } catch (IOException e) {
                log.error("consume content", e);
              }
            }
          } catch (UnknownHostException e) {
            // Unknown host, timeout and other I/O failures all reach the callback through onError.
            request.onError(e);
          } catch (SocketTimeoutException e) {
            request.onError(e);
          } catch (IOException e) {
            request.onError(e);
          }
        }
      });
    } catch (RejectedExecutionException e) {
      // A task the executor refuses is reported to the callback synchronously, on the calling
      // thread.
      log.error("check http requests, executor overloaded!", e);
      request.onError(e);
    }
  }

  /**
   * A wrapper for an HTTP entity which provides transparent decompression for the GZIP content encoding.
   */
  private static class GzipEntity extends HttpEntityWrapper {
    /**
     * Wraps the raw entity; headers such as Content-Encoding still come from the wrapped entity.
     */
    public GzipEntity(final HttpEntity entity) {
      super(entity);
    }

    @Override
    public InputStream getContent()  {
      try {
        // Each call opens a new GZIPInputStream over the wrapped content, and an IOException from
        // reading the gzip header escapes unchecked through rethrow.
        return new GZIPInputStream(wrappedEntity.getContent());
      } catch (Exception error) {
        throw rethrow(error);
      }
    }

    @Override
    public long getContentLength() {
      // The decompressed size is not known in advance, so the length is reported as unknown rather
      // than as the compressed length.
      return -1;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The generic cast is erased, so the original exception is thrown unchanged.
      throw (T) thrown;
    }
  }
}
