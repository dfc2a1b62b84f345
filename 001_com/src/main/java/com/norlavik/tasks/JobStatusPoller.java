/*
 * Starts a remote job by sending a caller-supplied request to a base URL's host, then polls the
 * job's status URL until it reaches a terminal state, which is returned as a JobStatus. The first
 * response must carry status OK, a jobId and a links entry whose rel is job; that entry's href is
 * polled every 2 s. call() runs the same sequence, so the poller can be submitted to an executor.
 * An IOException while starting yields FAILED, while any other Throwable, including JSON errors
 * and interrupts, is rethrown unchanged through sneakyThrow.
 */
package com.norlavik.tasks;

import android.net.http.AndroidHttpClient;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobStatusPoller implements Callable<JobStatusPoller.JobStatus> {
	private static final Logger logger = LoggerFactory.getLogger(JobStatusPoller.class);

	public enum JobStatus {
		QUEUED("queued"),
		RUNNING("running"),
		SUCCESSFUL("successful"),
		PARTIAL("partial"),
		FAILED("failed");

		private final String label;

		JobStatus(final String label) {
			this.label = label;
		}

		/**
		 * Compares ignoring case, so RUNNING, running and Running all match.
		 */
		public boolean matches(final String state) {
			return this.label.equalsIgnoreCase(state);
		}
	}

	private final HttpHost host;
	private final HttpRequest request;

	/**
	 * Only the host, port and protocol of baseURL are kept and the request carries its own path;
	 * getPort() gives -1 when the URL names no port.
	 */
	public JobStatusPoller(String baseURL, HttpRequest request) throws MalformedURLException {
		Preconditions.checkNotNull(baseURL);
		Preconditions.checkNotNull(request);

		try {
			final URL url = new URL(baseURL);
			this.host =  new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
			this.request = request;
		} catch (final MalformedURLException e) {
			throw sneakyThrow(e);
		}
	}

	public JobStatus runJob() {
		try {
			// One client serves both phases and is closed in the outer finally, whatever the
			// outcome.
			final AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("");
			try {
				HttpResponse response = null;
				String jobInfoUrl = null;
				long jobID;
				try {
					response = androidHttpClient.execute(host, request);
		
					final String jobCreatedJsonStr = EntityUtils.toString(response.getEntity(), Charsets.UTF_8.name());
					final JSONObject jobCreatedJson = new JSONObject(jobCreatedJsonStr);
					final String startJobStatus = jobCreatedJson.getString("status");
					String message = "";
					if(jobCreatedJson.has("message")){
						message = jobCreatedJson.getString("message");
					}
					// The check ignores case, so ok is accepted too; the optional message is only
					// logged.
					if(!startJobStatus.equalsIgnoreCase("OK")) {
						logger.warn("Error while starting job: " + message);
						return JobStatus.FAILED;
					}
					jobID = jobCreatedJson.getLong("jobId");
					
					JSONArray links = jobCreatedJson.getJSONArray("links");
					// Takes the first link whose rel is job, ignoring case; links without rel are
					// skipped.
					for(int i = 0; i < links.length(); i++) {
						final JSONObject link = links.getJSONObject(i);
						if(link.has("rel") && link.getString("rel").equalsIgnoreCase("job")) {
							jobInfoUrl = link.getString("href");
							break;
						}
					}

					logger.info("Job started. ID: {}", jobID);

				} catch (final IOException e) {
					logger.warn( "Could not start job", e);
					return JobStatus.FAILED;
				} finally {
					// Consuming the entity frees the connection before the polling requests reuse
					// the client.
					if (response != null) {
						final HttpEntity r_entity = response.getEntity();
						if (r_entity != null) {
							r_entity.consumeContent();
						}
					}
				}
				if(jobInfoUrl == null) {
					logger.warn("Do not know Job status url. Cannot check it");
					return JobStatus.FAILED;
				}

				// The loop runs until a terminal status. A status matching no constant is
				// treated as FAILED.
				while(true) {
					final HttpGet httpGet = new HttpGet(jobInfoUrl);

					HttpResponse jobStatusUrlResponse = null;
					try {
						jobStatusUrlResponse = androidHttpClient.execute(httpGet);
						final String jobStatusJsonStr = EntityUtils.toString(jobStatusUrlResponse.getEntity(), Charsets.UTF_8.name());
						final JSONObject jobStatusJson = new JSONObject(jobStatusJsonStr);
						final String jobStatus = jobStatusJson.getString("status");
						logger.info("current job status for job {}: {}", jobID, jobStatus );

						if(JobStatus.QUEUED.matches(jobStatus) || JobStatus.RUNNING.matches(jobStatus)) {
							// Polls every 2 s; an interrupt here leaves runJob through
							// sneakyThrow.
							Thread.sleep(2000);
							continue; // next status round
						} else if(JobStatus.SUCCESSFUL.matches(jobStatus)) {
							return JobStatus.SUCCESSFUL;
						} else if(JobStatus.PARTIAL.matches(jobStatus)) {
							return JobStatus.PARTIAL;
						} else if(JobStatus.FAILED.matches(jobStatus)) {
							return JobStatus.FAILED;
						} else {
							logger.warn("Unknown status for job {}: {}", jobID, jobStatus);
							return JobStatus.FAILED;
						}

					} finally {
						if (jobStatusUrlResponse != null) {
							final HttpEntity r_entity = jobStatusUrlResponse.getEntity();
							if (r_entity != null) {
								r_entity.consumeContent();
							}
						}
					}
				}

			} finally {
				if(androidHttpClient != null) {
					androidHttpClient.close();
				}
			}
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public JobStatus call() {
		return runJob();
	}

	// rethrows any exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so no cast happens at run time and checked exceptions pass out
		// of methods that do not declare them; the RuntimeException return type only lets callers
		// write throw.
		throw (T) thrown;
	}
}
