/*
 * Turns a JSON number into a Building that carries only that id as a long; no other building field
 * is read, so the result is just an id reference.
 */
package com.norlavik.server.rest;

import com.norlavik.model.Building;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JsonBuildingDeserializer extends JsonDeserializer<Building> {

	@Override
	public Building deserialize(JsonParser parser, DeserializationContext ctx) throws IOException {

		final long id = parser.getLongValue();
		final Building b = new Building();
		b.setId(id);
		return b;
	}
}
