/*
 * Looks up a GeoCoordinate's altitude from a web elevation service and writes it back onto the
 * same coordinate through setAltitude. set tries the XML height lookup first and falls back to the
 * JSON profile lookup when the first attempt throws anything. The JSON request is built from a
 * per-call copy of the static defaultParams plus a "lat,lon" string. Either lookup throws
 * IllegalStateException when the response lacks a height, and exceptions from the fallback reach
 * the caller of set.
 */
package com.norlavik.shared.geo;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * provides {@link GeoCoordinate} related services
 */
public class GeoAltitudeUtil {

	public static void setFromMapquest(GeoCoordinate coordinate) throws IOException {
		// Copying defaultParams keeps the shared static map unchanged, so the location put below
		// only affects this request.
		HashMap<String, String> parametersWithLocation = new HashMap<String, String>(
				defaultParams);
		String location = coordinate.getLatitude() + "," + coordinate.getLongitude();
		parametersWithLocation.put("latLngCollection", location);
		String response = HttpUtil.post("http://open.mapquestapi.com/elevation/v1/profile",
				parametersWithLocation);
		final ObjectMapper objectMapper = new ObjectMapper();
		JsonNode rootNode = objectMapper.readTree(response);
		// findValue searches the whole tree, so the first "height" field found is used however
		// deeply the profile nests it.
		JsonNode heightNode = rootNode.findValue("height");
		if (heightNode == null) {
			throw new IllegalStateException("height was not found in: " + rootNode);
		}

		// A height that is not numeric text throws NumberFormatException here, and the coordinate
		// keeps its old altitude.
		double height = Double.parseDouble(heightNode.asText());
		coordinate.setAltitude(height);
	}

	public static void setFromEarthtool(GeoCoordinate coordinate) throws IOException {
		String url = "http://www.earthtools.org/height/" + coordinate.getLatitude() + "/"
				+ coordinate.getLongitude();
		String response = HttpUtil.get(url);
		String heightTag = "<meters>";
		String heightEndTag = "</meters>";
		int heightTagIndex = response.indexOf(heightTag);
		if (heightTagIndex == -1) {
			throw new IllegalStateException(heightTag + " was not found in: " + response);
		}

		// The end tag is searched only after the opening tag, so an earlier stray end tag is
		// ignored; for "<meters> 12.5 </meters>" the trimmed text between them is "12.5".
		int heightEndTagIndex = response.indexOf(heightEndTag, heightTagIndex
				+ heightTag.length());
		if (heightEndTagIndex == -1) {
			throw new IllegalStateException(heightEndTag + " was not found in: " + response);
		}

		String heightStr = response.substring(heightTagIndex + heightTag.length(),
				heightEndTagIndex).trim();
		double height = Double.parseDouble(heightStr);
		coordinate.setAltitude(height);
	}

	private static final Map<String, String> defaultParams = new HashMap<String, String>();
	static {
		defaultParams.put("key", "YOUR_MAPQUEST_API_KEY");
		defaultParams.put("shapeFormat", "raw");
		// The key is already present with a null value, and each call's copy overwrites it with
		// the real location.
		defaultParams.put("latLngCollection", null);
	}

	/**
	 * Any exception from the first lookup is discarded, including a parse or missing-tag failure,
	 * and only the fallback's outcome is reported.
	 */
	public static void set(GeoCoordinate coordinate) throws IOException {
		try {
			// first try easy fallback for web services
			setFromEarthtool(coordinate);
			return;
		} catch (Exception e) {
			// try again with mapquest
		}

		setFromMapquest(coordinate);
	}

	private GeoAltitudeUtil() {
	}
}
