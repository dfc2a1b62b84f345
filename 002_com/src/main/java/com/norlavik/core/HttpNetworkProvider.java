/*
 * Carries out a request from the locator layer over HttpURLConnection and reports the outcome as a
 * NetworkStatus. The request's method, headers, upload file or UTF-8 body go out first. A 200
 * response is then either saved as a file in a download directory or returned as a string body. A
 * 304 response counts as success with nothing read, and any other code is a request failure. Each
 * exception type maps to a status, and the connection is disconnected on every path.
 */
package com.norlavik.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNetworkProvider extends INetworkProvider {

	private static final Logger log = LoggerFactory.getLogger(new Object() {}
		.getClass().getEnclosingClass());
	private Context context;
	
	public HttpNetworkProvider(Context context) {
		this.context = context;
	}

	@Override
	public boolean checkInternetConnectivity() {
		// Any exception while querying the connectivity service, such as a null context, leaves
		// the result false.
		boolean connected = false;		
		try {			
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();			
			connected = networkInfo != null 
					 && networkInfo.isConnected();
		} catch (Exception e) {
			log.debug("Checking connectivity failed: ", e);
		}
		
		return connected;
	}

	/**
	 * Response headers with a non-empty name are copied into res, one set call per value, before
	 * the status code picks the branch.
	 */
	@Override
	public NetworkStatus httpRequest(HttpRequest req, HttpResponse res) {

		HttpURLConnection connection = null;
		com.google.common.io.Closer closer = com.google.common.io.Closer.create();
		log.info("executing request: {}", req.getUrl());
		try {
			URL requestURL = new URL(req.getUrl());
			connection = (HttpURLConnection) requestURL.openConnection();
			configureMethod(connection, req.getMethod());

			
			CppMapOfStringsAndStrings headers = req.getHeaders();
			Iterator iterator = headers.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				connection.addRequestProperty(key, headers.get(key));
			}
						
			// An upload file takes precedence over the body, and a path that does not exist
			// returns REQUEST_FAIL before anything is sent.
			String url = req.getUpload_file();
			try {			    
			  if (url != null && !url.equals("")) {
	     		File file = new File(url);
	       		if (file.exists()) {
	       			OutputStream out = closer.register(new BufferedOutputStream(connection.getOutputStream()));
		     		com.google.common.io.Files.copy(file,out);	     			       		
		     	} else {
		     		return NetworkStatus.NETWORK_REQUEST_FAIL;
		     	}
			  } else 
				 if (!req.getBody().isEmpty()) {
				  	// GET and HEAD disable output in configureMethod, so this branch only works
				  	// for a POST or PUT that carries a body.
				  	com.google.common.io.ByteSource
				  		.wrap(req.getBody().getBytes(com.google.common.base.Charsets.UTF_8))
				  		.copyTo(closer.register(new BufferedOutputStream(connection.getOutputStream())));
				  }
			} 
			finally 
			{
				// Closing the upload stream here finishes the request body before getResponseCode
				// is called.
				closer.close();				
			}
			
			int responseCode = connection.getResponseCode();
			log.debug("Response code: {}", responseCode);
			
			res.setCode(responseCode);
					
			CppMapOfStringsAndStrings responseHeaders = res.getHeaders();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields()
					.entrySet()) {
				List<String> values = header.getValue();
				// HttpURLConnection reports the status line under a null key, which is skipped
				// here.
				if (com.google.common.base.Strings.isNullOrEmpty(header.getKey())) {
					continue;
				}
				for (String value : values) {					
					responseHeaders.set(header.getKey(), value);
				}
			}
			
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				url = req.getDownload_path();
				try {				
					// A non-empty download path is treated as a directory and created with any
					// missing parents.
					if (url != null && !url.equals("")) {
						File file = new File(url);
						if (!file.exists()) {
							if (!file.mkdirs()) {
								return NetworkStatus.NETWORK_REQUEST_FAIL;
							}
						}
						
						String contentDisp = connection.getHeaderField("Content-Disposition");
						String fileName = "";
						// The name is the text after the first '=' up to the next ';', without
						// quotes, cut to its last path element. For example, "attachment;
						// filename=maps/b1.zip" gives "b1.zip". Empty, "." or ".." falls back to
						// the current millis.
						if(contentDisp!=null && contentDisp.indexOf("=") != -1)
							fileName = new File(contentDisp.substring(contentDisp.indexOf("=") + 1).split(";")[0].trim().replace("\"", "")).getName();
						if (fileName.isEmpty() || fileName.equals(".") || fileName.equals(".."))
							fileName = String.valueOf(System.currentTimeMillis());
						
						res.setDownload_file_name(fileName);
						file = new File(url+File.separator+fileName);
						
						// createNewFile refuses an existing name, so a second download with the
						// same Content-Disposition name returns RESPONSE_FAIL rather than
						// overwriting the file.
						if (!file.createNewFile())
						{
							log.error("File {} already exists. Cannot save response.",file.getAbsolutePath());
							return NetworkStatus.NETWORK_RESPONSE_FAIL;
						}
						InputStream in = closer.register(new BufferedInputStream(connection.getInputStream()));
						com.google.common.io.Files.asByteSink(file).writeFrom(in);
					}  else {
						// The reader uses the platform default charset to decode the body into a
						// string.
						InputStreamReader reader = closer.register (new InputStreamReader (connection.getInputStream()));						
						res.setBody(com.google.common.io.CharStreams.toString(reader));
					}										
				} 
				finally
				{
					// The same Closer is closed again here to release the stream registered in
					// this block.
					closer.close();
				}
								
				return NetworkStatus.NETWORK_OK;
			} 
			else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				// A 304 response is reported as success without reading a body or setting one on
				// res.
				return NetworkStatus.NETWORK_OK;
			}

			return NetworkStatus.NETWORK_REQUEST_FAIL;

		} catch (FileNotFoundException e) {
			// FileNotFoundException and UnknownHostException are both IOException subclasses, so
			// they must be caught before the generic IOException clause.
			log.error("Error posting file at ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (ProtocolException e) {
			log.error("Error setting requestmethod: ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (MalformedURLException e) {
			log.error("Malformed URL: ", e);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} catch (UnknownHostException e) {
			log.warn("Could not execute request due to missing internet connection:");
			log.warn(e.getMessage());
			return NetworkStatus.NETWORK_NO_CONNECTION;
		} catch (IOException e) {
			log.error("Error while reading/writing from/to stream: ", e);
			// Any other stream error is reported as a lost connection, not as a failed request.
			return NetworkStatus.NETWORK_NO_CONNECTION;
		} catch (Throwable t) {
			log.error("unknown error while reading/writing from/to stream: ", t);
			return NetworkStatus.NETWORK_REQUEST_FAIL;
		} finally {
			// Runs after every return above, including the early returns inside the upload and
			// download blocks.
			if (connection != null)
				connection.disconnect();
		}
	}
	
	/**
	 * The verb is set before output is enabled. A null method throws NullPointerException in
	 * methodName, which httpRequest catches as REQUEST_FAIL.
	 */
	private void configureMethod(HttpURLConnection connection, HttpMethod method)
			throws ProtocolException {
		connection.setRequestMethod(methodName(method));
		switch (method) {
		case HTTP_POST:
		case HTTP_PUT:
			connection.setDoOutput(true);
			connection.setDoInput(true);
			break;
		case HTTP_GET:
		case HTTP_HEAD:
			connection.setDoOutput(false);
			connection.setDoInput(true);
			break;
		default:
			throw new IllegalArgumentException("unknown method: " + method.toString());
		}
	}

	/**
	 * NO_METHOD is not a valid HTTP verb, so setRequestMethod rejects it with a ProtocolException.
	 */
	private String methodName(HttpMethod method) {
		switch (method) {
		case HTTP_GET:
			return "GET";
		case HTTP_POST:
			return "POST";
		case HTTP_PUT:
			return "PUT";
		case HTTP_HEAD:
			return "HEAD";
		}
		return "NO_METHOD";
	}

}
