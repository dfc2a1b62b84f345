package com.norlavik.tasks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norlavik.library.DebugSettings;
import com.norlavik.service.TestBackend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SLAM server jobs as SlamJobRunner starts them. */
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
	public void slamJobOfARecordedBuildingIsPolledToSuccess() throws Exception {
		HttpURLConnection upload = (HttpURLConnection) new URL(serverUrl + "recording/buildings/42/walk1").openConnection();
		upload.setRequestMethod("POST");
		upload.setDoOutput(true);
		try (OutputStream out = upload.getOutputStream()) {
			out.write("recorded scans".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, upload.getResponseCode());

		assertEquals(JobStatusPoller.JobStatus.SUCCESSFUL, new JobStatusPoller(serverUrl, slamJob(42)).call());
	}

	private int buildingCount() throws Exception {
		URL list = new URL(serverUrl + "indoors/rest/buildings");
		return new JSONArray(new String(list.openStream().readAllBytes(), StandardCharsets.UTF_8)).length();
	}

	@Test
	public void cloneJobIsPolledToSuccessAndTheCopyIsListed() throws Exception {
		int before = buildingCount();
		HttpPost request = new HttpPost();
		request.setURI(new URI("/buildings/42/clone"));

		assertEquals(JobStatusPoller.JobStatus.SUCCESSFUL, new JobStatusPoller(serverUrl, request).call());
		assertEquals(before + 1, buildingCount());
	}

	@Test
	public void refusedStartFailsWithoutPolling() throws Exception {
		assertEquals(JobStatusPoller.JobStatus.FAILED, new JobStatusPoller(serverUrl, slamJob(7)).call());
	}
}
