/*
 * Downloads a calibration as raw text: createRequest builds a GET on the calibration path with
 * optional from and to and a required hopping flag, and handleResponse returns the UTF-8 body
 * unparsed.
 */
package com.norlavik.service.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RestRequest to download a calibration
 */
public class CalibrationRequest extends RestClient.ApiRequest<String> {
  private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

  private final String from;
  private final String to;
  /**
   * Always sent as a query parameter, unlike from and to.
   */
  private boolean hopping;

  public CalibrationRequest(String from, String to, boolean hopping, ResultCallback<String> callback) {
    super(callback);
    this.from = from;
    this.to = to;
    this.hopping = hopping;
  }

  @Override
  String parseResponse(HttpResponse response) throws IOException {
    return handleResponse(response);
  }

  String handleResponse(HttpResponse resp) throws IOException {
    String result = EntityUtils.toString(resp.getEntity(), "utf-8");
    return result;
  }

  @Override
  HttpRequestBase createRequest() {
    // A null from or to is left out of the query, and hopping is written as true or false, so from
    // "a", to null and hopping true give the query from=a&hopping=true; the URL is logged at
    // debug.
    Uri.Builder builder = RestClient.buildUri("calibration/").buildUpon();
    if (from != null) builder.appendQueryParameter("from", from);
    if (to != null) builder.appendQueryParameter("to", to);
    builder.appendQueryParameter("hopping", ""+hopping);
    String url = builder.build().toString();
    log.debug(url);
    HttpGet httpGet = new HttpGet(url);
    httpGet.addHeader("Accept", "application/x-com.norlavik.calibration+json");
    httpGet.addHeader("Character-Encoding", "UTF-8");

    return httpGet;
  }
}
