/*
 * Asks the REST server whether the license is still valid, using RestClient's handler flow.
 * RestClient.execute calls createRequest to send a GET to auth/license with the library version as
 * a query parameter. On a 200 reply it calls parseResponse, which compares the reply's expires
 * value with the server's Date header and passes the Boolean to the callback.
 */
package com.norlavik.service.rest;

import android.content.Context;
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

public class LicenseCheckRequest extends RestClient.ResponseHandler<Boolean>{

	/**
	 * A logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

	/**
	 * Application context.
	 */
	private Context context;

	public LicenseCheckRequest(Callback<Boolean> callback, Context context) {
		super(callback);
		this.context = context;
	}

	Boolean handleResponse(HttpResponse response){
		// These defaults make the result true when parsing fails: if expires is never read, 1 > 0
		// holds, and if only the date fails, serverTime stays 0, so any positive expires passes.
		long expires = 1;
		long serverTime = 0;
		try {
			String content = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONObject jobj = new JSONObject(content);
			expires = jobj.getLong("expires");
			Header date = response.getFirstHeader("Date");
			// Without a Date header, date is null and the NullPointerException is not caught here;
			// it reaches ResponseHandler, which calls onFailure instead of delivering a result.
			serverTime = DateUtils.parseDate(date.getValue()).getTime();
		}catch (DateParseException e) {
			logger.debug("Couldn't parse serverTime: ", e);
		} catch (ParseException e) {
			logger.debug("Couldn't parse response:", e);
		} catch (IOException e) {
			logger.debug("Couldn't parse response:", e);
		} catch (JSONException e) {
			logger.debug("Couldn't create JSONObject:", e);
		}
		// in case something went wrong before the expiry was read we
		// return true to not block
		return expires>serverTime;
	}

	@Override
	HttpRequestBase createRequest() {
		// buildUri also stores context in RestClient's static appContext.
		Uri.Builder builder = RestClient.buildUri("auth/license", context).buildUpon();
		builder.appendQueryParameter("library_version", "3.5.0");
		return new HttpGet(builder.build().toString());
	}

	@Override
	Boolean parseResponse(HttpResponse response) {
		return handleResponse(response);
	}

}
