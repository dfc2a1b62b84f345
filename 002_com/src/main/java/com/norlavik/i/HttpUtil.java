/*
 * Small static helpers for blocking HTTP calls over HttpURLConnection: a GET that returns the
 * response body, a form-encoded POST, and a builder for URL-encoded key=value strings. Both
 * request paths read the whole reply through readAll and disconnect the connection in a finally
 * block.
 */
package com.norlavik.i;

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

public class HttpUtil {

    /**
     * Copies the reader into memory 1024 chars at a time until read returns -1, so the full body
     * is held as one string.
     */
    private static String readAll(final Reader rd) throws IOException {
        CharArrayWriter sw = new CharArrayWriter();
        char[] chars = new char[1024];
        int read;
        while ((read = rd.read(chars)) != -1) {
            sw.write(chars, 0, read);
        }
        return sw.toString();
    }

    /**
     * Keys and values are UTF-8 URL-encoded and joined in the map's iteration order, so {a="x y",
     * b="1"} gives "a=x+y&b=1". An empty map returns an empty string before the iterator is
     * touched.
     */
    public static String buildQuery(Map<String, String> getParams) throws UnsupportedEncodingException {
        if (getParams.isEmpty()) {
            return "";
        }

        StringBuilder params = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = getParams.entrySet().iterator();

        while (true) {
            Map.Entry<String, String> kv = iterator.next();
            params.append(URLEncoder.encode(kv.getKey(), "utf-8"));
            params.append("=");
            params.append(URLEncoder.encode(kv.getValue(), "utf-8"));
            if (iterator.hasNext()) {
                params.append("&");
            } else {
                break;
            }
        }

        return params.toString();
    }

    public static String fetchUrl(String url) throws IOException {
        return fetch(new URL(url));
    }

    public static String fetch(URL url) throws IOException {
        HttpURLConnection connection;
        connection = null;

        try {
            connection = (HttpURLConnection) url
                    .openConnection();
            // An InputStreamReader without a charset decodes with the platform default charset.
            Reader reader = new InputStreamReader(connection.getInputStream());
            return readAll(reader);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getWithParams(String baseUrl, Map<String, String> getParams)
            throws IOException {
        // The built string is sent as the body of a POST to baseUrl, not appended as a query
        // string.
        return postBody(new URL(baseUrl), buildQuery(getParams));

    }

    public static String postBody(URL url, String postBodyString) throws IOException {
        HttpURLConnection connection;
        connection = null;
        // The body is encoded before the request so that Content-Length counts bytes, not chars:
        // "ä" is one char but two UTF-8 bytes.
        byte[] body = postBodyString.getBytes("utf-8");

        try {

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            connection.setRequestProperty("Content-Length",
                    "" + Integer.toString(body.length));
            connection.setRequestProperty("Content-Language", "en-US");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The body must be written before getInputStream, which completes the request and
            // waits for the response.
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            Reader reader = new InputStreamReader(connection.getInputStream());
            return readAll(reader);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
