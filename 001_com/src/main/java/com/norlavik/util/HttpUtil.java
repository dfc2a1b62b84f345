/*
 * Thin helpers over HttpURLConnection for GET and form-encoded POST requests, each returning the
 * whole response body as a string. The String overloads build a URL and delegate. post with a map
 * first turns it into a body through encodeParams. Each request disconnects its connection in a
 * finally block, also when it fails.
 */
package com.norlavik.util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpUtil {
	/**
	 * Copies in 1024-char chunks until read returns -1; the reader is not closed here.
	 */
	private static String readFully(final Reader reader) throws IOException {
		final CharArrayWriter buf = new CharArrayWriter();
		char[] data = new char[1024];
		int read = 0;
		while ((read = reader.read(data)) != -1) {
			buf.write(data, 0, read);
		}
		return buf.toString();
	}

	/**
	 * Builds key=value pairs joined by &, both sides URL-encoded as UTF-8, in the map's iteration
	 * order; for example {a b=1, c=x&y} gives a+b=1&c=x%26y, and an empty map gives an empty
	 * string.
	 */
	public static String encodeParams(final Map<String, String> params) throws UnsupportedEncodingException {
		if(params.isEmpty()) {
			return "";
		}

		final StringBuilder payload = new StringBuilder();
		final Set<Map.Entry<String, String>> entries = params.entrySet();
		final Iterator<Map.Entry<String, String>> iterator = entries.iterator();
		while (true) {
			final Map.Entry<String, String> param = iterator.next();
			payload.append(URLEncoder.encode(param.getKey(), "utf-8"));
			payload.append("=");
			payload.append(URLEncoder.encode(param.getValue(), "utf-8"));
			if(iterator.hasNext()) {
				payload.append("&");
			}
			else {
				break;
			}
		}
		return payload.toString();
	}

	public static String get(final String url) throws IOException {
		return get(new URL(url));
	}

	public static String get(final URL url) throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// No charset is given, so the body is decoded with the platform default.
			final Reader r = new InputStreamReader(conn.getInputStream());
			return readFully(r);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String post(final String url, final Map<String, String> parameters) throws IOException {
		return post(new URL(url), encodeParams(parameters));
	}

	public static String post(final URL url, final String body) throws IOException {
		HttpURLConnection conn = null;
		// Content-Length is the UTF-8 byte count rather than the character count: a body of ä is 1
		// char but 2 bytes.
		final byte[] rawData = body.getBytes("utf-8");
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", Integer.toString(rawData.length));
			conn.setRequestProperty("Content-Language", "en-US");

			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			//send payload
			final OutputStream out = conn.getOutputStream();
			out.write(rawData);
			out.flush();

			// The response is read only after the payload is written; an error status of 400 or
			// above makes getInputStream throw an IOException.
			final Reader r = new InputStreamReader(conn.getInputStream());
			return readFully(r);

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
