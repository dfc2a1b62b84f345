/*
 * Asks the server whether the license is still valid for this library version by comparing the
 * expires value in the JSON body with the time in the response's Date header.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.Header;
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

public class LicenseRequest extends RestClient.ApiRequest<Boolean> {
  private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

  public LicenseRequest(ResultCallback<Boolean> callback) {
    super(callback);
  }

  @Override
  Boolean parseResponse(HttpResponse response) {
    return handleResponse(response);
  }

  Boolean handleResponse(HttpResponse resp) {
    // Start values for the comparison; the catch blocks below only log, so the comparison at the
    // end runs with whatever values the completed steps set.
    long expire = 1;
    long serverTime = 0;

    try {
      //body: expires
      String body = EntityUtils.toString(resp.getEntity(), "utf-8");
      JSONObject json = new JSONObject(body);
      expire = json.getLong("expires");

      //header: Date
      Header hDate = resp.getFirstHeader("Date");
      // The HTTP date is turned into milliseconds since the epoch, so expires is compared in that
      // unit.
      serverTime = DateUtils.parseDate(hDate.getValue()).getTime();
    } catch (DateParseException e) {
      log.debug("Couldn't parse serverTime: ", e);
    } catch (ParseException e) {
      log.debug("Couldn't parse response:", e);
    } catch (IOException e) {
      log.debug("Couldn't parse response:", e);
    } catch (JSONException e) {
      log.debug("Couldn't create JSONObject:", e);
    }

    // Valid only when expires is strictly later: expires 1000 against a server time of 999 gives
    // true, and 1000 against 1000 gives false.
    return expire > serverTime;
  }

  @Override
  HttpRequestBase createRequest() {
    Uri.Builder builder = RestClient.buildUri("auth/license").buildUpon();
    builder.appendQueryParameter("library_version", "2.5.0_21");
    return new HttpGet(builder.build().toString());
  }
}
