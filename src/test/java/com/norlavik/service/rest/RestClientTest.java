package com.norlavik.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlavik.service.ApiCredentials;
import com.norlavik.service.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
	private final ApiCredentials licenceKey = () -> "test-licence-key";
	private final List<Object> results = new ArrayList<Object>();
	private final RestClient.ApiRequest.ResultCallback<Boolean> callback = new RestClient.ApiRequest.ResultCallback<Boolean>() {
		@Override
		public void onSuccess(Boolean result) {
			results.add(result);
		}

		@Override
		public void onFailure(Exception e) {
			results.add(e);
		}
	};
	private Context context;
	private RestClient client;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TestBackend.start(context);
		client = new RestClient(Runnable::run, context);
	}

	@Test
	public void licenceCheckIsRefused() {
		client.execute(licenceKey, new LicenseCheck(callback, context));

		assertEquals(List.of(false), results);
	}

	@Test
	public void loginOfAKnownUserIsAccepted() {
		client.execute(licenceKey, new AccountAuth("tester", "secret", callback, context));

		assertEquals(List.of(true), results);
	}

	@Test
	public void loginWithAWrongPasswordFailsWithTheStatus() {
		client.execute(licenceKey, new AccountAuth("tester", "wrong", callback, context));

		assertEquals(1, results.size());
		assertTrue(results.get(0) instanceof HttpResponseException);
		assertEquals(401, ((HttpResponseException) results.get(0)).getStatusCode());
	}
}
