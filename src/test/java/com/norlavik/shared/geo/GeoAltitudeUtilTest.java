package com.norlavik.shared.geo;

import static org.junit.Assert.assertEquals;

import com.norlavik.coordinates.GeoCoordinate;
import com.norlavik.service.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The altitude services reached through the JDK's HTTP proxy, which the stand-in server plays. */
@RunWith(RobolectricTestRunner.class)
public class GeoAltitudeUtilTest {

	@Before
	public void setUp() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(TestBackend.start(RuntimeEnvironment.getApplication()).getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void bothServicesGiveTheGroundHeightAtTheBuilding() throws Exception {
		GeoCoordinate earthtools = new GeoCoordinate(48137123, 11575491, 0);
		GeoAltitudeUtil.setFromEarthtool(earthtools);
		GeoCoordinate mapquest = new GeoCoordinate(48137123, 11575491, 0);
		GeoAltitudeUtil.setFromMapquest(mapquest);

		assertEquals(519.0, earthtools.getAltitude(), 1e-9);
		assertEquals(519.0, mapquest.getAltitude(), 1e-9);
	}
}
