package com.norlavik.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlavik.library.DebugSettings;
import com.norlavik.service.TestBackend;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A SLAM job as SlamJobRunner starts it, refused by the server (the successful jobs: MappingToolsTest). */
@RunWith(RobolectricTestRunner.class)
public class JobStatusPollerTest {
	private String serverUrl;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestBackend.start(context);
		serverUrl = DebugSettings.getSLAMServerUrl("https://slam-server.example/", context);
	}

	private static HttpPost slamJob(long buildingId) throws Exception {
		HttpPost request = new HttpPost("/slam");
		request.setEntity(new StringEntity("{\"buildingId\":" + buildingId + "}"));
		request.setHeader("Content-Type", com.google.common.net.MediaType.JSON_UTF_8.toString());
		return request;
	}

	@Test
	public void refusedStartFailsWithoutPolling() throws Exception {
		assertEquals(JobStatusPoller.JobStatus.FAILED, new JobStatusPoller(serverUrl, slamJob(7)).call());
	}
}
