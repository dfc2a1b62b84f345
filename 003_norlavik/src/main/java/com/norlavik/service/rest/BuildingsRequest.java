/*
 * Fetches the buildings list with a plain GET on the buildings path and maps each element of the
 * JSON array in the body to a Building, returning them in array order.
 */
package com.norlavik.service.rest;

import com.norlavik.model.Building;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;

public class BuildingsRequest extends RestClient.ApiRequest<ArrayList<Building>> {
  public BuildingsRequest(ResultCallback<ArrayList<Building>> callback) {
    super(callback);
  }

  @Override
  ArrayList<Building> parseResponse(HttpResponse response) throws IOException, JSONException {
    return handleResponse(response);
  }

  /**
   * Reads the whole body as UTF-8, parses it as a JSON array and binds each element's text with a
   * fresh Jackson mapper; an empty array gives an empty list, and a body that is not a JSON array
   * throws JSONException.
   */
  ArrayList<Building> handleResponse(HttpResponse resp) throws IOException, JSONException {
    ArrayList<Building> result = new ArrayList<Building>();

    String json = EntityUtils.toString(resp.getEntity(), "utf-8");
    JSONArray buildingsJson = new JSONArray(json);

    if (buildingsJson != null) {
      ObjectMapper mapper = new ObjectMapper();
      for (int i = 0; i < buildingsJson.length(); i++) {
        result.add(mapper.readValue(buildingsJson.getString(i), Building.class));
      }
    }

    return result;
  }

  @Override
  HttpRequestBase createRequest() {
    return new HttpGet(RestClient.buildUri("buildings").toString());
  }
}
