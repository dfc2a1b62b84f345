/*
 * Starts server-side jobs for a building and tells the requesting Messenger how they ended.
 * startSlamJob and cloneBuilding post their work to the handler thread. The work builds an HTTP
 * POST request, gives it with the configured server URL to a JobStatusPoller, and runs the poller
 * on the shared executor. The handler thread blocks until the poller's status arrives. A
 * SUCCESSFUL status is forwarded as a plain message of the matching type, and anything else,
 * including any caught exception, ends in an error message of the same type.
 */
package com.norlavik.service.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.library.DebugSettings;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.tasks.JobStatusPoller;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SlamJobRunner extends ThreadedHandler {

	private String serverUrl;
	private com.google.common.util.concurrent.ListeningExecutorService executor; 
	
	public void initialize(com.google.common.util.concurrent.ListeningExecutorService executor, Context context) {
		super.initialize(null);
		this.executor = executor;
		// The SLAM server URL comes from the debug settings, with the given address passed as the
		// default.
		serverUrl = DebugSettings.getSLAMServerUrl("https://slam-server.example/", context);
	}
	
	public void startSlamJob(final Messenger messenger, final long buildingId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				postSlamJob(messenger, buildingId);
			}
		});
	}
	
	/**
	 * The request path is relative and is handed to the poller with serverUrl. The body for
	 * building 42 is {"buildingId":42}. Blocking on get() means jobs posted to this handler run
	 * one after another.
	 */
	private void postSlamJob(final Messenger messenger, final long buildingId) {
		try {
			HttpPost request = new HttpPost("/slam");
			JSONObject params = new JSONObject();
			params.put("buildingId", buildingId);
			String parameters = params.toString();
			request.setEntity(new StringEntity(parameters));
			request.setHeader("Content-Type", com.google.common.net.MediaType.JSON_UTF_8.toString());

			JobStatusPoller poller = new JobStatusPoller(serverUrl, request);
			JobStatusPoller.JobStatus status = (JobStatusPoller.JobStatus) executor.submit(poller).get();
			// Only SUCCESSFUL returns early; every other status falls through to the error message
			// below.
			if (status == JobStatusPoller.JobStatus.SUCCESSFUL) {
				MessageSender.forwardMessage(messenger, MessageType.SLAM_START_JOB, null);
				return;
			}
		} catch (InterruptedException e) {
			logger.warn("Thread was interrupted while waiting for SLAM job.");
		} catch (ExecutionException e) {
			logger.error("Error while running SLAM job.", e);
		} catch (JSONException e) {
			logger.error("JSON parsing error.", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("JSON parsing error.", e);
		} catch (MalformedURLException e) {
			logger.error("Cannot parse SLAM server URL {}: {}", serverUrl, e.getMessage());
		}
		
		MessageSender.sendError(messenger, MessageType.SLAM_START_JOB, (String) null);
	}

	public void cloneBuilding(final Messenger messenger, final long buildingId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				runCloneJob(messenger, buildingId);
			}
		});
	}

	private void runCloneJob(final Messenger messenger, final long buildingId) {
		try {
			HttpPost request = new HttpPost();
			// For building 42 the request path is "/buildings/42/clone"; no body is set.
			request.setURI(new URI("/buildings/" + buildingId + "/clone"));
			JobStatusPoller poller = new JobStatusPoller(serverUrl, request);
			JobStatusPoller.JobStatus status = (JobStatusPoller.JobStatus) executor.submit(poller).get();
			if (status == JobStatusPoller.JobStatus.SUCCESSFUL) {
				MessageSender.forwardMessage(messenger, MessageType.SLAM_CLONE_BUILDING, (Bundle) null);
				return;
			}
		} catch (InterruptedException e) {
			logger.warn("Thread was interrupted while waiting for clone job.");
		} catch (ExecutionException e) {
			logger.error("Error while clone building.", e);
		} catch (MalformedURLException e) {
			logger.error("Cannot parse SLAM server URL {}: {}", serverUrl, e.getMessage());
		} catch (URISyntaxException e) {
			logger.error("Cannot parse URI to start clone job.", e);
		}
		
		MessageSender.sendError(messenger, MessageType.SLAM_CLONE_BUILDING, (String) null);
	}

	@Override
	protected void release() {
		super.release();
	}
}
