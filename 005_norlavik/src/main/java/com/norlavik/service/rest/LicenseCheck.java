/*
 * Asks the server's auth/license endpoint whether this library's license is still valid and yields
 * true when the JSON field "expires" is later than the time in the response's Date header.
 * createRequest builds a GET through RestClient.buildUri with a library_version query parameter.
 * RestClient.execute sends it, adds the auth headers and calls parseResponse only for status 200,
 * which delegates to checkLicense. The Boolean then reaches the ResultCallback given to the
 * constructor.
 */
package com.norlavik.service.rest;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseCheck extends RestClient.ApiRequest<Boolean> {

    /**
     * The anonymous class's enclosing class is LicenseCheck, so the logger is named after this
     * class.
     */
    private static final Logger log = LoggerFactory.getLogger(new Object() {
    }
            .
                    getClass().getEnclosingClass());

    private Context context;

    public LicenseCheck(ResultCallback<Boolean> callback, Context context) {
        super(callback);
        this.context = context;
    }

    Boolean checkLicense(HttpResponse response) {
        // These defaults make any parse failure before "expires" is read return true, since 1 > 0.
        long expires = 1L;
        long serverTime = 0L;

        try {
            String rawResponse = EntityUtils.toString(response.getEntity(), "utf-8");
            JSONObject jsonResponse = new JSONObject(rawResponse);
            expires = jsonResponse.getLong("expires");

            // Date parsing fails after "expires" is set; then expires is compared with 0, so any
            // positive value passes. A missing Date header makes getFirstHeader return null, and
            // that exception leaves this method uncaught.
            serverTime = DateUtils.parseDate(response.getFirstHeader("Date").getValue()).getTime();
        } catch (DateParseException e) {
            log.debug("Couldn't parse serverTime: ", e);
        } catch (ParseException e) {
            log.debug("Couldn't parse response:", e);
        } catch (IOException e) {
            log.debug("Couldn't parse response:", e);
        } catch (JSONException e) {
            log.debug("Couldn't create JSONObject:", e);
        }

        // Both values are compared as epoch milliseconds, since getTime() returns milliseconds;
        // for example, expires 5000 against serverTime 4000 gives true.
        return expires > serverTime;
    }

    @Override
    HttpRequestBase createRequest() {
        // buildUri also stores this context as RestClient's static context, which RestEndpoint
        // reads.
        Uri baseUri = RestClient.buildUri("auth/license", context);
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendQueryParameter("library_version", "3.3.0");

        return new HttpGet(builder.build().toString());
    }

    @Override
    Boolean parseResponse(HttpResponse response) {
        return checkLicense(response);
    }
}
