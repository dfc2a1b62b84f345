/*
 * Runs HTTP requests for the native locator core on Android. httpRequest gives each request an id
 * from a counter, starts a RequestTask AsyncTask and returns the id, which cancelRequest later
 * uses to find and cancel that task. Each task opens an HttpURLConnection, sends the request
 * headers, and uploads either a file or the body. It then copies the status code and headers into
 * the response and stores the body as a string or as a file in the download directory. The result
 * is reported once through the status object, from onPostExecute or from onCancelled. pendingTasks
 * is touched both by callers and by task callbacks, so it is a concurrent map.
 */
package com.norlavik.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;
import com.norlavik.locator.CppAsyncResultOfNetworkStatus;
import com.norlavik.locator.CppMapOfStringsAndStrings;
import com.norlavik.locator.HttpMethod;
import com.norlavik.locator.HttpRequest;
import com.norlavik.locator.HttpResponse;
import com.norlavik.locator.INetworkProvider;
import com.norlavik.locator.IProgressListener;
import com.norlavik.locator.NetworkStatus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNetworkProvider extends INetworkProvider {
    /**
     * The anonymous class's enclosing class is HttpNetworkProvider, so the logger gets this
     * class's name without spelling it out.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
    private Context context;
    /**
     * Source of request ids; getAndIncrement makes the first id 0 and each later one larger by
     * one.
     */
    private AtomicLong requestIdCounter;
    /**
     * Maps request ids to running tasks; an entry leaves either through cancelRequest or when its
     * task finishes in onPostExecute.
     */
    ConcurrentHashMap<Long, AsyncTask> pendingTasks;

    public HttpNetworkProvider(Context context) {
        this.context = context;
        requestIdCounter = new AtomicLong();
        pendingTasks = new ConcurrentHashMap<>();
    }

    @Override
    public boolean checkInternetConnectivity() {
        // Returns true only when an active network exists and is connected; any exception,
        // including a null connectivity service, yields false.
        boolean connectivityAvailable = true;
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityMgr.getActiveNetworkInfo();
            connectivityAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            LOG.debug("Checking connectivity failed: ", e);
            connectivityAvailable = false;
        }
        return connectivityAvailable;
    }

    @Override
    public long httpRequest(HttpRequest request, HttpResponse response,
                            IProgressListener progressListener,
                            CppAsyncResultOfNetworkStatus status) {
        long requestId = requestIdCounter.getAndIncrement();
        AsyncTask<Object, Object, Object> task;
        LOG.info("executing request: {}", request.getUrl());
        task = new RequestTask(request, response, progressListener, status);
        // The task is stored before execute, so it is already in the map when it could finish and
        // remove itself, and a cancelRequest right after this call finds it.
        pendingTasks.put(requestId, task);
        task.execute();
        return requestId;
    }

    @Override
    public void cancelRequest(long requestId) {

        // Ids of finished tasks are unknown here too, because onPostExecute has already removed
        // them.
        AsyncTask task = pendingTasks.get(requestId);
        if (task != null) {
            // cancel(true) also interrupts the worker thread; the task stops at its next
            // isCancelled check, and AsyncTask then calls onCancelled instead of onPostExecute.
            task.cancel(true);
            pendingTasks.remove(requestId);
        } else {
            LOG.warn("Unknown request ID " + requestId);
        }
    }

    /**
     * Background task for one request; performRequest records failures through setNetworkStatus,
     * and the AsyncTask callbacks pass the final status to the native side.
     */
    private class RequestTask extends AsyncTask<Object, Object, Object> {

        private final HttpRequest request;
        private final HttpResponse response;
        private final IProgressListener listener;
        private final CppAsyncResultOfNetworkStatus status;
        /**
         * Kept as a field so the finally block of performRequest can disconnect it on every exit
         * path.
         */
        private HttpURLConnection connection = null;
        /**
         * Null means no status was recorded; onPostExecute turns null into NETWORK_OK.
         */
        private NetworkStatus networkStatus = null;


        private RequestTask(HttpRequest request, HttpResponse response, IProgressListener listener, CppAsyncResultOfNetworkStatus status) {
            this.request = request;
            this.response = response;
            this.listener = listener;
            this.status = status;
        }

        /**
         * Each call replaces the previous value, so only the last status recorded is reported.
         */
        private void setNetworkStatus(NetworkStatus networkStatus){
            this.networkStatus = networkStatus;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The task does not know its own id, so it removes itself by value.
            pendingTasks.values().remove(this);
            if (networkStatus == null){
                networkStatus = NetworkStatus.NETWORK_OK;
            }
            this.status.set(networkStatus);
        }

        /**
         * Nothing is thrown out of this method: each caught exception becomes a status. The more
         * specific IOException subclasses must stay before the IOException catch. Otherwise, for
         * example, an UnknownHostException would never get its own handler.
         */
        private void performRequest(HttpRequest request, HttpResponse response, IProgressListener listener,
                                        CppAsyncResultOfNetworkStatus status) {

            /*
                if the upload_file is set, the file at the given path is uploaded.
                if it is not set, a non-empty body of the request is uploaded.

                if the download_path is set, the response body is written into a file in this directory.
                 */

            try {
                URL url = new URL(request.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // An HttpMethod without a verb gets "NO_METHOD", which setRequestMethod rejects
                // with ProtocolException; the request then ends as NETWORK_REQUEST_FAIL.
                configureConnection(connection, request.getMethod());

                // set Headers
                CppMapOfStringsAndStrings requestHeaders = request.getHeaders();
                // The native map iterates over its keys, and each value is looked up;
                // addRequestProperty appends rather than replaces.
                Iterator iterator = requestHeaders.iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = requestHeaders.get(key);
                    connection.addRequestProperty(key, value);
                }


                // write to the connection's outputstream
                Closer fr = Closer.create();

                // if an upload file is set, try to upload this file
                String upload_file = request.getUpload_file();
                // Cancellation checkpoint before any bytes are sent.
                if (isCancelled()) {
                    return;
                }
                try {
                    // An upload file takes precedence over the body; when neither is set, no
                    // output stream is opened.
                    if (upload_file != null && !upload_file.equals("")) {

                        // upload the file
                        File file = new File(upload_file);
                        // A missing upload file ends the request as NETWORK_REQUEST_FAIL before
                        // any response is read; the outer finally still disconnects.
                        if (file.exists()) {
                            Files.copy(file, fr.register(new BufferedOutputStream(connection.getOutputStream())));
                        } else {
                            setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                            return;
                        }
                    } else if (!request.getBody().isEmpty()) {

                        // just upload the plain data given in the request
                        ByteSource.wrap(request.getBody().getBytes(Charsets.UTF_8))
                                .copyTo(fr.register(new BufferedOutputStream(connection.getOutputStream())));
                    }
                } catch (ConnectException e) {
                    setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                    return;
                } finally {
                    // Closing the buffered output stream flushes the remaining bytes to the
                    // connection before the response is requested.
                    fr.close();
                }

                if (isCancelled()) {
                    return;
                }

                // reads response
                int responseCode = connection.getResponseCode();
                LOG.debug("Response code: {}", responseCode);
                response.setCode(responseCode);
                CppMapOfStringsAndStrings responseHeaders = response.getHeaders();

                // HttpURLConnection lists the status line under a null key, which is skipped along
                // with empty keys; a header with several values is passed to set once per value.
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    List<String> values = entry.getValue();
                    if (!Strings.isNullOrEmpty(entry.getKey())){
                        for (String value : values) {
                            responseHeaders.set(entry.getKey(), value);
                        }
                    }
                }

                // 200, 201 and 202 fall through to one shared block, and 304 counts as success
                // without reading a body. Any other code, e.g. 404, records NETWORK_REQUEST_FAIL,
                // although the code and headers are already in the response.
                switch (responseCode) {
                    case 200:
                        // OK
                    case 201:
                        // Created
                    case 202: {

                        // Accepted, continue
                        String write_file = null;
                        if (isCancelled()) {
                            return;
                        }
                        write_file = request.getDownload_path();
                        Closer fw = Closer.create();

                        try {
                            // Without a download path, the whole body is read into one string
                            // through InputStreamReader, which uses the platform default charset.
                            if (write_file == null || write_file.equals("")) {

                                // just get the content and give it back to the cpp object
                                response.setBody(CharStreams.toString(fw.register(new InputStreamReader(connection.getInputStream()))));
                            } else {

                                // download the content and store it as a file on the device
                                File file = new File(write_file);
                                // The download path is treated as a directory and created with its
                                // parents if missing; if it cannot be created, the request fails.
                                if (!file.exists()) {
                                    if (!file.mkdirs()) {
                                        setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                                        return;
                                    }
                                }

                                String filename = "";
                                String fn = connection.getHeaderField("Content-Disposition");
                                // Uses the text after the first '=' up to the next ';', without
                                // quotes, e.g. "attachment; filename=maps/a.bin" saves as "a.bin".
                                if (fn != null && fn.indexOf("=") != -1) {
                                    filename = lastPathSegment(fn.substring(fn.indexOf("=") + 1).split(";")[0].trim().replace("\"", ""));
                                } else {
                                    // Without a Content-Disposition value containing '=', the
                                    // current time in milliseconds becomes the file name.
                                    filename = String.valueOf(System.currentTimeMillis());
                                }

                                // The name reaches the response before the file is created, so the
                                // caller sees it even when saving fails below.
                                response.setDownload_file_name(filename);
                                file = new File(write_file + File.separator + filename);

                                // createNewFile returns false for an existing file, so an earlier
                                // download is never overwritten; this case reports
                                // NETWORK_RESPONSE_FAIL.
                                if (!file.createNewFile()) {
                                    LOG.error("File {} already exists. Cannot save response.", file.getAbsolutePath());
                                    setNetworkStatus(NetworkStatus.NETWORK_RESPONSE_FAIL);
                                    return;
                                }

                                if (isCancelled()) {
                                    // we are done here in case the task has been cancelled
                                    return;
                                }

                                // getContentLength returns -1 when the length is unknown, and then
                                // no progress updates are sent.
                                int totalSize = connection.getContentLength();
                                InputStream in = fw.register(connection.getInputStream());
                                FileOutputStream out = fw.register(new FileOutputStream(file.getAbsolutePath()));
                                byte[] bufferBytes = new byte[4096];
                                int read = -1;
                                int totalReadUntilNow = 0;

                                // Progress is cumulative: with a content length of 10000 and full
                                // 4096-byte reads, the listener gets 4096, 8192 and 10000, each
                                // out of 10000.
                                while ((read = in.read(bufferBytes)) != -1) {
                                    if (isCancelled()) {
                                        // Cancelling here leaves the bytes written so far in the
                                        // file.
                                        break;
                                    }

                                    totalReadUntilNow = totalReadUntilNow + read;
                                    if (totalSize > -1 && listener != null) {
                                        listener.onProgressUpdate(totalReadUntilNow,
                                                totalSize);
                                    }
                                    out.write(bufferBytes, 0, read);
                                }

                            }
                        } catch (InterruptedIOException interrupted) {
                            LOG.info("Download interrupted");
                        } finally {
                            // Closes the reader, or the input and file streams, whichever were
                            // registered.
                            fw.close();
                        }
                    }
                    break;
                    case 304: {
                        // current version is fine
                        setNetworkStatus(NetworkStatus.NETWORK_OK);
                        break;
                    }
                    default: {
                        setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                LOG.error("Error posting file at ", e);
                setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            } catch (ProtocolException e) {
                LOG.error("Error setting requestmethod: ", e);
                setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            } catch (MalformedURLException e) {
                LOG.error("Malformed URL: ", e);
                setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            } catch (UnknownHostException e) {
                LOG.warn("Could not execute request due to missing internet connection:");
                LOG.warn(e.getMessage());
                setNetworkStatus(NetworkStatus.NETWORK_NO_CONNECTION);
            } catch (IOException e) {
                LOG.error("Error while reading/writing from/to stream: ", e);
                setNetworkStatus(NetworkStatus.NETWORK_NO_CONNECTION);
            } catch (Throwable e) {
                LOG.error("unknown error while reading/writing from/to stream: ", e);
                setNetworkStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            } finally {
                // Runs on every exit, including the early returns inside the try.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // The return value is unused; the outcome travels through networkStatus to
            // onPostExecute, which AsyncTask runs on the main thread.
            performRequest(request, response, listener, status);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // For a cancelled task, AsyncTask skips onPostExecute, so this is the only status
            // reported for it.
            status.set(NetworkStatus.NETWORK_REQUEST_CANCELED);
        }
    }

    /**
     * GET and HEAD only read, while PUT and POST also enable output so a body or file can be
     * written; the verb is set before the switch.
     */
    private void configureConnection(HttpURLConnection connection, HttpMethod method) throws ProtocolException {
        connection.setRequestMethod(methodName(method));
        switch (method) {
            case HTTP_GET:
                connection.setDoOutput(false);
                connection.setDoInput(true);
                break;
            case HTTP_PUT:
                connection.setDoOutput(true);
                connection.setDoInput(true);
                break;
            case HTTP_POST:
                connection.setDoOutput(true);
                connection.setDoInput(true);
                break;
            case HTTP_HEAD:
                connection.setDoOutput(false);
                connection.setDoInput(true);
                break;
            default:
                throw new IllegalArgumentException("unknown method: " + method.toString());
        }
    }

    /**
     * Keeps the text after the last '/' or '\', so a header value cannot place the file outside
     * the download directory. For example, "x\..\b.bin" gives "b.bin", while "maps/.." or "dir/"
     * fall back to a timestamp name.
     */
    private static String lastPathSegment(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return String.valueOf(System.currentTimeMillis());
        }
        return base;
    }

    /**
     * Maps the native enum to the HTTP verb string that HttpURLConnection expects.
     */
    private String methodName(HttpMethod requestMethod) {
        switch (requestMethod) {
            case HTTP_GET:
                return "GET";
            case HTTP_POST:
                return "POST";
            case HTTP_PUT:
                return "PUT";
            case HTTP_HEAD:
                return "HEAD";
            default:
                return "NO_METHOD";
        }
    }

}
