/*
 * Supplies calibration data to the native locator by downloading it through RestClient on one
 * background thread and reporting the result to a single registered listener. initialize must run
 * before fetchCalibrationFromServer, because it creates the executor. fetchCalibrationFromServer
 * only queues a CalibrationDownloadTask. The task blocks on a future until the REST callback
 * answers, then calls notifyFetchDone or notifyFetchError. The listener field is read and written
 * only under lock, so a removal cannot overlap a notification.
 */
package com.norlavik.adapter;

import android.os.Messenger;

import com.google.common.util.concurrent.SettableFuture;
import com.norlavik.locator.ErrorStatus;
import com.norlavik.locator.ICalibrationProvider;
import com.norlavik.locator.ICalibrationProviderListener;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.rest.CalibrationRequest;
import com.norlavik.service.rest.RestClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrationProvider extends ICalibrationProvider  {
    private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

    /**
     * Guards listener across addListener, removeListener and both notify methods.
     */
    private Object lock = new Object();
    
    private RestClient restClient;
    /**
     * Shared map supplied by the caller; it is read at download time to pick a session.
     */
    private Map<Messenger, UserSession> sessions;
    /**
     * Holds one listener only; a second addListener replaces the first.
     */
    private ICalibrationProviderListener listener;
    
    private ExecutorService executor;
    
    public CalibrationProvider(RestClient restClient, Map<Messenger, UserSession> sessions)
    {
        this.restClient = restClient;
        this.sessions = sessions;
    }
    
    @Override
    public ErrorStatus initialize()
    {
        // A single thread means downloads run one at a time, in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
        return ErrorStatus.OK;
    }
    
    @Override
    public ErrorStatus addListener(ICalibrationProviderListener listener) {
        synchronized(lock) {
            this.listener = listener;
        }
        return ErrorStatus.OK;
    }

    @Override
    public ErrorStatus removeListener(ICalibrationProviderListener listener) {
        synchronized(lock) {
            // Only the listener currently held can be removed; any other is refused with
            // FAIL_PARAMETERS and the current one is kept.
            if (this.listener.equals(listener)) {
                this.listener = null;
            } else {
                logger.error("Listener to be removed was not removed!");
                return ErrorStatus.FAIL_PARAMETERS;
            }
        }
        return ErrorStatus.OK;
    }

    @Override
    public String getPathToCacheFile() {
        // The same fixed file name under Worker.baseDir is returned for every location and floor.
        File calibrationFile = new File(Worker.baseDir, "calibration.json");
        return calibrationFile.getAbsolutePath();
    }

    @Override
    public ErrorStatus fetchCalibrationFromServer(String locationId, String floorId, boolean force) {
        // OK here means queued, not downloaded; the real outcome reaches the listener later.
        CalibrationDownloadTask downloadTask = new CalibrationDownloadTask(locationId, floorId, force);
        executor.submit(downloadTask);
        return ErrorStatus.OK;
    }

    public void shutdown() {
        // Already queued tasks still run, but a later submit is rejected by the executor.
        executor.shutdown();
    }
    
    public void notifyFetchDone(String locationId, String floorId, String data) {
        synchronized(lock) {
            // The callback runs while lock is held, so removeListener waits until it returns.
            if (listener!= null) {
                this.listener.notifyFetchDone(locationId, floorId, data);
            } else {
                logger.debug("Listener already gone, not calling");
            }
        }
    }

    public void notifyFetchError(String locationId, String floorId, ErrorStatus status) {
        synchronized(lock) {
            if (listener != null) {
                listener.notifyErrorStatus(locationId, floorId, status);
            } else {
                logger.debug("Listener already gone, not calling");
            }
        }
    }

    private String downloadCalibration(String locationId, String floorId, boolean force) throws Exception {        
        // The RestClient answers on its executor; the future hands the answer or failure back here.
        final SettableFuture<String> text = SettableFuture.create();
        CalibrationRequest req = new CalibrationRequest(locationId, floorId, force, new RestClient.ApiRequest.ResultCallback<String>() {
            @Override public void onSuccess(String result) { text.set(result); }
            @Override public void onFailure(Exception e) { text.setException(e); }
        });
        
        // Uses whichever session the map yields first. With an empty map, next() throws
        // NoSuchElementException, which the task reports as FAIL_RETRY.
        UserSession session = sessions.values().iterator().next();
        
        restClient.execute(session, req);
        
        try {
            // Blocks the executor thread until the callback sets a value or an exception.
            return text.get();
        } catch (ExecutionException e) {
            // Unwrapping the cause lets run check for an HttpResponseException and its status
            // code.
            throw (Exception) e.getCause();
        }
    }
    
    private class CalibrationDownloadTask implements Runnable {
        private String locationId;
        private String floorId;
        private boolean force;
        
        public CalibrationDownloadTask(String locationId, String floorId, boolean force) {
            this.locationId = locationId;
            this.floorId = floorId;
            this.force = force;
        }

        @Override
        public void run() {
            try {
                String data = downloadCalibration(locationId, floorId, force);
                notifyFetchDone(locationId, floorId, data);
            } catch (Exception e) {
                // Example: a 404 ends as notifyFetchDone with data "", while a 500 or a timeout
                // ends as FAIL_RETRY.
                if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404) {
                    // no calibration on the server: report empty data
                    notifyFetchDone(locationId, floorId, "");
                } else {
                    logger.debug("could not download calibration", e);
                    notifyFetchError(locationId, floorId, ErrorStatus.FAIL_RETRY);
                }
            }
        }
    }
}
