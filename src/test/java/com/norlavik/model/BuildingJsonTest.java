package com.norlavik.model;

import static org.junit.Assert.assertEquals;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class BuildingJsonTest {

	@Test
	public void jacksonReadsABuildingOfTheRestBuildingList() throws Exception {
		Building building = new ObjectMapper().readValue("{\"id\":42,\"name\":\"Test Building\","
				+ "\"description\":\"d\",\"latOrigin\":48137123,\"lonOrigin\":11575491,\"rotation\":12.5}",
				Building.class);
		assertEquals(42, building.getId());
		assertEquals("Test Building", building.getName());
		assertEquals(11575491, building.getLonOrigin().intValue());
		assertEquals(12.5f, building.getRotation(), 0f);
	}
}
