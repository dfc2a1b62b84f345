/*
 * Runs one beacon measurement session at a time on a native BeaconMeasureController obtained from
 * a RecorderFactory, and reports each step to the Messenger given at session start. startHandler
 * must be called first so the background handler exists. startSession and addBeacon post their
 * work onto that thread, while stopScanning, cancelSession, uploadSession and clearSession run on
 * the caller's thread. A non-null controller marks a running session, and the inner listener turns
 * native beacon lists and upload results into client messages. release tears down a leftover
 * session by stopping, cancelling and clearing it in that order.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.model.Beacon;
import com.norlavik.locator.BeaconMeasureController;
import com.norlavik.locator.CppVectorOfBeacons;
import com.norlavik.locator.ErrorStatus;
import com.norlavik.locator.IBeaconMeasureControllerListener;
import com.norlavik.locator.MapLocation;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

/**
 * handles beacon measurements
 */
public class BeaconMeasurementHandler extends ThreadedHandler {
    /**
     * Set in doStartSession before scanning starts, and kept even if startScanning fails, so a
     * failed start still counts as running until clearSession.
     */
    private BeaconMeasureController beaconMeasureController;
    private BeaconListener listener;
    /**
     * Reply target for every session message, including those sent from the listener's native
     * callbacks.
     */
    private Messenger messenger;

    /**
     * Starts the background thread without a cache directory; this must precede startSession and
     * addBeacon, which post to the handler it creates.
     */
    public void startHandler() {
        super.initialize(null);
    }


    public void startSession(final RecorderFactory factory, final Messenger messenger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doStartSession(factory, messenger);
            }
        });
    }

    /**
     * Refuses a second start while a controller is held. The listener is registered on the new
     * controller before startScanning is called.
     */
    public void doStartSession(RecorderFactory factory, Messenger messenger) {
        Preconditions.checkNotNull(factory);
        Preconditions.checkNotNull(messenger);
        if (isRunning()) {
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, "measurementSession already running");
            return;
        }

        this.messenger = messenger;
        this.listener = new BeaconListener();
        this.beaconMeasureController = factory.getBeaconMeasureController();
        this.beaconMeasureController.registerListener(listener);

        ErrorStatus status = this.beaconMeasureController.startScanning();
        if (status == ErrorStatus.OK) {
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, null);
        } else {
            // The error text is the ErrorStatus enum's name.
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, status.name());
        }
    }



    public boolean isRunning() {
        return this.beaconMeasureController != null;
    }

    /**
     * The isRunning check runs on the handler thread, where startSession also runs, so an
     * addBeacon posted after a startSession sees the new session. Without a session it only logs,
     * and the client gets no reply.
     */
    public void addBeacon(final Coordinate coordinate, final Beacon beacon) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isRunning()) {
                    logger.error("no measurementSession running, ignoring addBeacon");
                    return;
                }
                doAddBeacon(coordinate, beacon);
            }
        });
    }

    /**
     * Converts the coordinate and beacon to native types and asks the controller to record the
     * beacon at that location. It replies MEASUREMENT_BEACON_MEASURE with no payload on OK,
     * otherwise with the status name. Preconditions throw IllegalStateException without a session
     * and NullPointerException on null arguments.
     */
    public void doAddBeacon(Coordinate coordinate, Beacon beacon) {
        Preconditions.checkState(isRunning(), "no measurementSession running");
        Preconditions.checkNotNull(coordinate);
        Preconditions.checkNotNull(beacon);

        MapLocation mapLoc = toMapLocation(coordinate);
        com.norlavik.locator.Beacon beaconToMeasure = toNativeBeacon(beacon);
        ErrorStatus status = this.beaconMeasureController.addBeaconAt(mapLoc, beaconToMeasure);
        if (status == ErrorStatus.OK) {
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_MEASURE, null);
        } else {
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_MEASURE, status.name());
        }
    }

    public void stopScanning() {
        Preconditions.checkState(isRunning(), "no measurementSession running");
        this.beaconMeasureController.stopScanning();
    }

    /**
     * Requires a running session, since the controller is used without a check. After cancelling,
     * it tells the client RECORDER_PERSIST.
     */
    public void cancelSession() {
        this.beaconMeasureController.cancel();
        MessageSender.forwardMessage(messenger, MessageType.RECORDER_PERSIST, null);
    }

    public void uploadSession() {
        Preconditions.checkState(isRunning(), "no measurementSession running");
        this.beaconMeasureController.upload();
    }

    /**
     * Only drops the controller, listener and messenger, which ends the session for isRunning. It
     * does not stop or cancel the controller, so release calls stopScanning and cancelSession
     * first.
     */
    public void clearSession() {
        Preconditions.checkState(isRunning(), "no measurementSession running");
        this.beaconMeasureController = null;
        this.listener = null;
        this.messenger = null;
    }



    @Override
    public void release() {
        // The thread is quit first, so the cleanup calls below run directly on the releasing
        // thread.
        super.release();
        if (isRunning()) {
            logger.error("measurementSession still running, destroying now");
            stopScanning();
            cancelSession();
            clearSession();
        }
    }

    private MapLocation toMapLocation(Coordinate coordinate) {
        MapLocation mapLoc = new MapLocation();
        mapLoc.setX(coordinate.x);
        mapLoc.setY(coordinate.y);
        mapLoc.setZ(coordinate.z);
        return mapLoc;
    }

    private com.norlavik.locator.Beacon toNativeBeacon(Beacon b) {
        // Native constructor order is major, minor, uuid, name, rssi. The reverse mapping in
        // updateBeaconList takes rssi, name, uuid, major, minor.
        return new com.norlavik.locator.Beacon(b.getMajor(), b.getMinor(), b.getUuid(), b.getName(), b.getRssi());
    }

    private class BeaconListener extends IBeaconMeasureControllerListener{
        @Override
        public void updateBeaconList(CppVectorOfBeacons slist_vector) {
            // Callbacks arriving after clearSession are dropped here rather than sent to a null
            // messenger.
            if (!isRunning()) {
                logger.warn("no measurementSession running but updateBeaconList called");
                return;
            }
            Preconditions.checkNotNull(messenger);
            // The native vector's size is cast to int for indexing. An empty list is not
            // forwarded, so the client only hears about non-empty scans.
            int size = (int) slist_vector.size();
            if (size == 0) {
                logger.debug("ignoring empty beacon list");
                return;
            }
            ArrayList<Beacon> list = new ArrayList<Beacon>(size);
            for (int i = 0; i < size; i++) {
                com.norlavik.locator.Beacon bd = slist_vector.get(i);
                list.add(new Beacon(bd.getRssi(), bd.getName(), bd.getUuid(), bd.getMajor_value(), bd.getMinor_value()));
            }
            Bundle b = new Bundle();
            // The converted beacons go out under EXTRA_MEASUREMENT_TOOL_BEACONS with
            // MEASUREMENT_BEACON_LIST.
            b.putParcelableArrayList("EXTRA_MEASUREMENT_TOOL_BEACONS", list);
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_LIST, b);
        }

        @Override
        public void finishedUploads(boolean success) {
            // Reports the outcome of uploadSession: success forwards MEASUREMENT_BEACON_UPLOAD,
            // and failure sends the error upload failed.
            if (success) {
                MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, null);
            } else {
                MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, "upload failed");
            }
        }
    }
}
