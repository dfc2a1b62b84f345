/*
 * Carries out HTTP requests for the native locator with HttpURLConnection. It copies the method,
 * headers and body from the native HttpRequest, and fills the native HttpResponse with the code,
 * headers and body. The request body comes either from the body string or from an upload file. A
 * 200 response body is stored either as a string or as a file in the download folder. Results map
 * to NetworkStatus: 200 and 304 give NETWORK_OK, an IOException gives NETWORK_NO_CONNECTION, and
 * most other failures give NETWORK_REQUEST_FAIL. The finally block disconnects the connection once
 * one was opened.
 */
package com.norlavik.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.norlavik.locator.CppMapOfStringsAndStrings;
import com.norlavik.locator.HttpMethod;
import com.norlavik.locator.HttpRequest;
import com.norlavik.locator.HttpResponse;
import com.norlavik.locator.INetworkProvider;
import com.norlavik.locator.NetworkStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNetworkProvider extends INetworkProvider {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	private Context context;

	public HttpNetworkProvider(Context context) {
		this.context = context;
	}

	@Override
	public boolean checkInternetConnectivity() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		} catch (Exception e) {
			logger.debug("Checking connectivity failed: ", e);
		}
		return false;
	}

	@Override
	public NetworkStatus httpRequest(HttpRequest request, HttpResponse response) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(request.getUrl());
			urlConnection = (HttpURLConnection) url.openConnection();
			// An unknown method maps to "NO_METHOD". setRequestMethod then throws
			// ProtocolException, which returns NETWORK_REQUEST_FAIL.
			final String method = toHttpVerb(request.getMethod());
			logger.debug("HttpRequest: url: {}, method: {}",request.getUrl(), method);
			urlConnection.setRequestMethod(method);
			// Output stays off for GET and HEAD because enabling it on a GET makes
			// HttpURLConnection send a POST.
			final boolean hasBody = !"GET".equals(method) && !"HEAD".equals(method);
			urlConnection.setDoOutput(hasBody);
			urlConnection.setDoInput(true);
			CppMapOfStringsAndStrings header = request.getHeaders();
			// The native map's iterator is raw, so each key is cast to String and its value looked
			// up again.
			Iterator iterator = header.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				urlConnection.addRequestProperty(key, header.get(key));
			}
			String upload_file = request.getUpload_file();
			// Closer for easy freeing of resources
			com.google.common.io.Closer closer = com.google.common.io.Closer.create();
			// The closer closes the output stream before getResponseCode, so the body is complete
			// when the reply is read.
			try {
				// write body to stream
				if (!hasBody) {
					// GET and HEAD requests carry no body
				} else if (upload_file == null || upload_file.equals("")) {
					// The body string is sent as UTF-8 bytes.
					com.google.common.io.ByteSource.wrap(request.getBody().getBytes(com.google.common.base.Charsets.UTF_8)).copyTo(
							closer.register(new BufferedOutputStream(urlConnection.getOutputStream())));
				} else {
					File file = new File(upload_file);
					// A missing upload file returns NETWORK_REQUEST_FAIL without reading a
					// response; the finally blocks still close and disconnect.
					if (!file.exists()) {
						return NetworkStatus.NETWORK_REQUEST_FAIL;
					}
					Files.copy(file, closer.register(new BufferedOutputStream(urlConnection.getOutputStream())));
				}
			} finally {
				closer.close();
			}

			// Reading the code sends the request if it has not gone out yet, and waits for the
			// reply.
			final int code = urlConnection.getResponseCode();
			logger.info("Response code: {}", code);
			response.setCode(code);

			// get response header
			CppMapOfStringsAndStrings resHeader = response.getHeaders();
			// Every value of a header is passed to set under the same key, in the order the
			// connection lists them.
			for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
				// ignore null valued keys
				if (!Strings.isNullOrEmpty(entry.getKey())) {
					for (String value : entry.getValue()) {
						resHeader.set(entry.getKey(), value);
					}
				}
			}

			// Only a 200 has its body read; every other code leaves the response body unset.
			if (code == 200) {
				String downloadPath = request.getDownload_path();

				try {
					// read body from stream
					if (downloadPath == null || downloadPath.equals("")) {
						// getContentLength returns -1 when the length is unknown, so such bodies
						// are still read, and only an explicit 0 is skipped.
						if (urlConnection.getContentLength() != 0) {
							response.setBody(com.google.common.io.CharStreams
									.toString(closer.register(new InputStreamReader(urlConnection.getInputStream()))));
						}
					} else {
						// save response to document
						File folder = new File(downloadPath);
						if (!folder.exists()) {
							// A download folder that cannot be created returns
							// NETWORK_REQUEST_FAIL.
							if (!folder.mkdirs()) {
								return NetworkStatus.NETWORK_REQUEST_FAIL;
							}
						}
						final String headerField = urlConnection.getHeaderField("Content-Disposition");
						String filename = "";
						String newFilename;
						if (headerField != null && headerField.indexOf("=") != -1) {
							// Example: attachment; filename="map.db" gives the text after the
							// first '=', cut at ';', trimmed and unquoted, which is map.db.
							// Without '=', the current time in milliseconds becomes the name.
							newFilename = headerField.substring(headerField.indexOf("=") + 1).split(";")[0].trim().replace("\"", "");
						} else {
							newFilename = String.valueOf(System.currentTimeMillis());
						}
						response.setDownload_file_name(newFilename);
						File file = new File(downloadPath + File.separator + newFilename);
						// createNewFile returns false when the file exists, so an earlier download
						// is never overwritten and NETWORK_RESPONSE_FAIL is returned.
						boolean result = file.createNewFile();
						if (!result) {
							logger.error("File {} already exists. Cannot save response.", file.getAbsolutePath());
							return NetworkStatus.NETWORK_RESPONSE_FAIL;
						}
						Files.asByteSink(file).writeFrom(closer.register(new BufferedInputStream(urlConnection.getInputStream())));
					}
				} finally {
					// The same closer is reused; this close releases the reader or stream
					// registered for the response.
					closer.close();
				}
				return NetworkStatus.NETWORK_OK;
			} else if (code == 304) { // not modified
				return NetworkStatus.NETWORK_OK;
			} else { // any other code is a failed request
				return NetworkStatus.NETWORK_REQUEST_FAIL;
			}

		} catch (FileNotFoundException e) {
			logger.error("Error posting file at ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (ProtocolException e) {
			logger.error("Error setting requestmethod: ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (MalformedURLException e) {
			logger.error("Malformed URL: ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (IOException e) {
			logger.error("Error while reading/writing from/to stream: ", e);
			return NetworkStatus.NETWORK_NO_CONNECTION;
		} catch (Throwable e) {
			logger.error("unknown error while reading/writing from/to stream: ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * The verb strings are the ones HttpURLConnection accepts; the default branch exists only to
	 * provoke the ProtocolException above.
	 */
	private String toHttpVerb(final HttpMethod method) {
		switch (method) {
		case HTTP_PUT:
			return "PUT";
		case HTTP_GET:
			return "GET";
		case HTTP_HEAD:
			return "HEAD";
		case HTTP_POST:
			return "POST";
		default:
			return "NO_METHOD";
		}
	}

}
