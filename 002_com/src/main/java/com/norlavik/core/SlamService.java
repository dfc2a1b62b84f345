/*
 * Starts server-side jobs for a building and reports the outcome to a client Messenger. Each job
 * is posted to the worker thread, which builds an HTTP POST, submits it as a RemoteJobTask to the
 * injected executor and blocks until the task returns a status. Because the single worker thread
 * waits on each job, a second request stays queued until the first has finished.
 */
package com.norlavik.core;

import android.os.Messenger;

import com.norlavik.h.RemoteJobTask;
import com.norlavik.library.DebugSettings;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SlamService extends BaseWorker {

	private com.google.common.util.concurrent.ListeningExecutorService client;
	private String serverUrl;

	/**
	 * The server URL comes from DebugSettings, with the given address as the fallback value.
	 */
	public void init(com.google.common.util.concurrent.ListeningExecutorService httpClient) {
		super.initialize(null);
		this.client = httpClient;
		serverUrl = DebugSettings.getSLAMServerUrl("https://mapping.example/", null);
	}

	public void startSlamJob(final Messenger replyMessenger,
			final long buildingId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				runSlamJob(replyMessenger, buildingId);
			}

		});
	}

	/**
	 * For buildingId 42 the body is {"buildingId":42}, sent as a JSON entity to the relative path
	 * /slam that RemoteJobTask receives alongside serverUrl.
	 */
	private void runSlamJob(Messenger replyMessenger, long buildingId) {

		try {
			HttpPost request = new HttpPost("/slam");
			JSONObject obj = new JSONObject();
			obj.put("buildingId", buildingId);
			String jsonBody = obj.toString();
			StringEntity entity = new StringEntity(jsonBody);
			request.setEntity(entity);
			request.setHeader("Content-Type", com.google.common.net.MediaType.JSON_UTF_8.toString());

			RemoteJobTask task = new RemoteJobTask(serverUrl, request);
			Future<RemoteJobTask.JobStatus> job = client.submit(task);
			RemoteJobTask.JobStatus status = job.get();

			// A status other than SUCCESSFUL skips the return and falls through to the error reply
			// below.
			if (status == RemoteJobTask.JobStatus.SUCCESSFUL) {
				MessageSender.sendResult(replyMessenger, MessageType.SLAM_START_JOB, null);
				return;
			}

		} catch (InterruptedException e) {
			log.warn(
					"Thread was interrupted while waiting for SLAM job.");
		} catch (ExecutionException e) {
			log.error("Error while running SLAM job.", e);
		} catch (JSONException e) {
			log.error("JSON parsing error.", e);
		} catch (UnsupportedEncodingException e) {
			log.error("JSON parsing error.", e);
		} catch (MalformedURLException e) {
			log.error("Cannot parse SLAM server URL {}: {}", serverUrl,
					e.getMessage());
		}

		// Every failure path, whether a caught exception or an unsuccessful status, ends in this
		// error with a null message.
		MessageSender.sendError(replyMessenger, MessageType.SLAM_START_JOB, (String) null);
	}

	public void cloneBuilding(final Messenger replyMessenger,
			final long buildingId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				runCloneJob(replyMessenger, buildingId);
			}

		});
	}

	/**
	 * For buildingId 42 the relative URI is /buildings/42/clone, and the POST carries no entity.
	 */
	private void runCloneJob(Messenger replyMessenger, long buildingId) {
		try {
			HttpPost request = new HttpPost();
			request.setURI(new URI("/buildings/" + buildingId + "/clone"));
			RemoteJobTask task = new RemoteJobTask(serverUrl, request);
			Future<RemoteJobTask.JobStatus> job = client.submit(task);
			RemoteJobTask.JobStatus status = job.get();

			if (status == RemoteJobTask.JobStatus.SUCCESSFUL) {
				MessageSender.sendResult(replyMessenger, MessageType.SLAM_CLONE_BUILDING, null);
				return;
			}

		} catch (InterruptedException e) {
			log.warn(
					"Thread was interrupted while waiting for clone job.");
		} catch (ExecutionException e) {
			log.error("Error while clone building.", e);
		} catch (MalformedURLException e) {
			log.error("Cannot parse SLAM server URL {}: {}", serverUrl,
					e.getMessage());
		} catch (URISyntaxException e) {
			log.error("Cannot parse URI to start clone job.", e);
		}

		MessageSender.sendError(replyMessenger, MessageType.SLAM_CLONE_BUILDING, (String) null);
	}

	/**
	 * Adds nothing to the base class and only quits the worker thread.
	 */
	@Override
	protected void destroy() {
		super.destroy();
	}

}
