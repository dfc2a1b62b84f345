/*
 * Checks a username and password against the server's "accounts" endpoint with an HTTP Basic GET
 * request: createRequest builds the request, and parseResponse turns the reply's status into a
 * Boolean result for the callback.
 */
package com.norlavik.service.rest;

import android.content.Context;
import android.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountAuth extends RestClient.ApiRequest<Boolean> {
  /**
   * The anonymous class's enclosing class is AccountAuth, so the logger takes that name.
   */
  private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

  private String username;
  private String password;
  private Context context;

  public AccountAuth(String username, String password, ResultCallback<Boolean> callback, Context context) {
    super(callback);
    this.username = username;
    this.password = password;
    this.context = context;
  }

  @Override
  Boolean parseResponse(HttpResponse response) {
    return handleResponse(response);
  }

  Boolean handleResponse(HttpResponse resp) {
    int statusCode = resp.getStatusLine().getStatusCode();
    // Integer division keeps the hundreds digit: 204 gives 2 and returns true, while 401 gives 4
    // and returns false.
    if (statusCode / 100 == 2) { // any 2xx status
      return true;
    }
    log.debug("authentification failed with status: " + resp.getStatusLine());
    return false;
  }

  @Override
  HttpRequestBase createRequest() {
    HttpGet httpGet = new HttpGet(RestClient.buildUri("accounts", context).toString());
    // NO_WRAP keeps the encoded credentials on one line, so no line break ends up inside the
    // header value.
    String authenticate = Base64.encodeToString((username + ":" + password).getBytes(), android.util.Base64.NO_WRAP);
    httpGet.addHeader("Authorization", "Basic " + authenticate);

    return httpGet;
  }
}
