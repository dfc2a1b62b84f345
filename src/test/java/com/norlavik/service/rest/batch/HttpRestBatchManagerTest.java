package com.norlavik.service.rest.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norlavik.service.TestBackend;
import com.norlavik.service.rest.RestClient;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRestBatchManagerTest {

	private static BatchableRequest measurement(int steps) {
		BatchableRequest request = new BatchableRequest();
		request.setEndpoint("measurements/steps");
		request.setMethod(BatchableRequest.RequestMethod.PUT);
		request.setData(Map.of("steps", steps));
		request.setWrappable(true);
		return request;
	}

	@Test
	public void queuedRequestsWaitOnDiskAndTheServiceSendsThemWrappedWhenTheManagerStops() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		TestBackend.start(context);
		RestClient client = new RestClient(Runnable::run, context);
		HttpRestBatchManager manager = new HttpRestBatchManager(context, client);
		manager.start();
		for (int steps = 1; steps <= 2; steps++) {
			BatchableRequest request = measurement(steps);
			manager.addAuthHeaders(() -> "test-licence-key", request);
			manager.enqueueAsync(request);
		}
		File queue = new File(context.getCacheDir(), "batched_requests");
		assertEquals(2, new JSONArray(new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8)).length());

		manager.stop();
		Intent handOver = shadowOf(context).getNextStartedService();
		assertEquals(RestBatchService.class.getName(), handOver.getComponent().getClassName());
		Robolectric.buildIntentService(RestBatchService.class, handOver).create().handleIntent();

		String listed = new String(new URL(client.getBaseUrl() + "measurements/steps").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		JSONArray uploads = new JSONArray(listed);
		assertEquals(1, uploads.length());
		JSONArray wrapped = new JSONArray(uploads.getJSONObject(0).getString("body"));
		assertEquals(Set.of(1, 2), Set.of(wrapped.getJSONObject(0).getInt("steps"), wrapped.getJSONObject(1).getInt("steps")));
		assertEquals("[]", new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8));
	}
}
