/*
 * Starts a remote job by sending a prepared HTTP request, then reads the job id and a status link
 * from the JSON reply. It polls that link every two seconds until the job reaches a final state,
 * and runJob or call returns the outcome as a JobStatus. A single AndroidHttpClient serves the
 * start request and every poll, and it is closed when runJob returns or throws.
 */
package com.norlavik.h;

import android.net.http.AndroidHttpClient;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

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

/**
 * Starts a job remotely and polls its status until the job has finished.
 */
public class RemoteJobTask implements Callable {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteJobTask.class);

    private final HttpHost host;
    private final HttpRequest request;

    public enum JobStatus {
        /**
         * Each constant carries the lower-case label the server reports. matches compares it
         * ignoring case, so "RUNNING" and "running" both match RUNNING, and a null status matches
         * none.
         */
        QUEUED("queued"), RUNNING("running"), SUCCESSFUL("successful"), PARTIAL("partial"), FAILED("failed");

        JobStatus(String label) {
            this.label = label;
        }

        public boolean matches(String status) {
            return label.equalsIgnoreCase(status);
        }

        private final String label;
    }

    @SneakyThrows
    public RemoteJobTask(String jobUrl, HttpRequest request) throws MalformedURLException {
        Preconditions.checkNotNull(jobUrl);
        Preconditions.checkNotNull(request);

        URL url = new URL(jobUrl);
        // Only the protocol, host and port of jobUrl are kept, and the path comes from the request
        // itself. URL.getPort gives -1 when jobUrl has no explicit port, and that value is passed
        // on to HttpHost.
        this.host = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());

        this.request = request;
    }

    @SneakyThrows
    public JobStatus runJob() {
        AndroidHttpClient client = AndroidHttpClient.newInstance("");
        try {
            // Start job.
            Long jobId = null;
            String jobStatusUrl = null;
            HttpResponse response = null;
            try {
                response = client.execute(host, request);
                String result = EntityUtils.toString(response.getEntity(), Charsets.UTF_8.name());

                // The start reply is read as a JSON object with a status, an optional message, a
                // jobId and a links array. A missing required key makes the org.json getters
                // throw, which leaves the method through SneakyThrows instead of returning FAILED.
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = "";
                if (json.has("message")) {
                    message = json.getString("message");
                }
                if (!status.equalsIgnoreCase("OK")) {
                    LOGGER.warn("Error while starting job: " + message);
                    return JobStatus.FAILED;
                } else {
                    jobId = json.getLong("jobId");
                    JSONArray links = json.getJSONArray("links");
                    // Only the first link whose rel is "job", ignoring case, is used. If none
                    // matches, jobStatusUrl stays null and the method returns FAILED below.
                    for (int i = 0; i < links.length(); i++) {
                        JSONObject link = links.getJSONObject(i);
                        if (link.has("rel") && link.getString("rel").equalsIgnoreCase("job")) {
                            jobStatusUrl = link.getString("href");
                            break;
                        }
                    }
                    LOGGER.info("Job started. ID: {}", jobId);
                }
            } catch (IOException e) {
                LOGGER.warn("Could not start job", e);
                return JobStatus.FAILED;
            } finally {
                // Consuming the entity releases the connection so the same client can send the
                // poll requests.
                if (response != null) {
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        entity.consumeContent();
                    }
                }
            }

            if (jobStatusUrl == null) {
                LOGGER.warn("Do not know Job status url. Cannot check it");
                return JobStatus.FAILED;
            }

            // Check on job.
            while (true) {
                HttpGet jobStatusRequest = new HttpGet(jobStatusUrl);

                response = null;
                try {
                    // The poll is executed from the href alone, without the host taken from
                    // jobUrl.
                    response = client.execute(jobStatusRequest);
                    String result = EntityUtils.toString(response.getEntity(), Charsets.UTF_8.name());
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    LOGGER.info("current job status for job {}: {}", jobId, status);
                    // Only these two statuses wait 2 s. An unrecognised status counts as FAILED.
                    if (JobStatus.QUEUED.matches(status) || JobStatus.RUNNING.matches(status)) {
                        Thread.sleep(2000);
                    } else if (JobStatus.SUCCESSFUL.matches(status)) {
                        return JobStatus.SUCCESSFUL;
                    } else if (JobStatus.PARTIAL.matches(status)) {
                        return JobStatus.PARTIAL;
                    } else if (JobStatus.FAILED.matches(status)) {
                        return JobStatus.FAILED;
                    } else {
                        LOGGER.warn("Unknown status for job {}: {}", jobId, status);
                        return JobStatus.FAILED;
                    }
                } finally {
                    if (response != null) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            entity.consumeContent();
                        }
                    }
                }
            }
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    @Override
    public Object call() {
        return runJob();
    }
}
