/*
 * Runs one beacon measurement session on the worker's handler thread and reports to the Messenger
 * given at start. startSession and addBeacon post their work, so the work runs in posting order.
 * doStartSession takes a controller from the RecorderFactory, registers a listener on it and
 * starts scanning. A non-null controller is the only running flag: clearState removes it, and the
 * listener then drops beacon lists. destroy shows the teardown order: stop scanning, cancel, then
 * clear.
 */
package com.norlavik.core;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.library.model.Beacon;
import com.norlavik.locator.BeaconMeasureController;
import com.norlavik.locator.CppVectorOfBeacons;
import com.norlavik.locator.ErrorStatus;
import com.norlavik.locator.IBeaconMeasureControllerListener;
import com.norlavik.locator.MapLocation;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageType;
import com.norlavik.service.MessageSender;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

public class BeaconMeasurementSession extends BaseWorker {

    private BeaconMeasureController controller;
    private MeasureListener listener;
    private Messenger messenger;

    public void reset() {
        initialize(null);
    }

    /**
     * Posting runs the start on the handler's thread, in order with later addBeacon tasks, so a
     * beacon added right after starting is seen once the session exists.
     */
    public void startSession(final RecorderFactory recorderFactory, final Messenger replyMessenger) {
        handler.post(new Runnable() {
            @Override public void run() {
                doStartSession(recorderFactory, replyMessenger);
            }
        });
    }

    /**
     * Runs on the caller's thread when called directly. A null argument throws
     * NullPointerException. A second start replies with an error to the new Messenger and leaves
     * the running session untouched.
     */
    public void doStartSession(RecorderFactory recorderFactory, Messenger replyMessenger) {
        com.google.common.base.Preconditions.checkNotNull(recorderFactory);
        com.google.common.base.Preconditions.checkNotNull(replyMessenger);
        if (isRunning()) {
            MessageSender.sendError(replyMessenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, "measurementSession already running");
            return;
        }

        // The Messenger and listener are set before scanning starts, so listener callbacks always
        // have a reply target.
        messenger = replyMessenger;
        listener = new MeasureListener();

        controller = recorderFactory.getBeaconMeasureController();
        controller.registerListener(listener);

        // The controller stays assigned even when scanning fails to start, so isRunning reports
        // true and any further start is refused until clearState runs. The error text is the
        // ErrorStatus constant's name.
        ErrorStatus status = controller.startScanning();
        if (status == ErrorStatus.OK) {
            MessageSender.forwardMessage(replyMessenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, null);

        } else {
            MessageSender.sendError(replyMessenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION, status.name());
        }
    }

    public boolean isRunning() {
        return controller != null;
    }

    /**
     * isRunning is checked when the posted task runs, not when it is posted. Without a session the
     * beacon is logged and dropped, and no reply is sent.
     */
    public void addBeacon(final Coordinate coordinate, final Beacon beacon) {
        handler.post(new Runnable() {
            @Override public void run() {
                if (!isRunning()) {
                    log.error("no measurementSession running, ignoring addBeacon");
                    return;
                }
                doAddBeacon(coordinate, beacon);
            }
        });
    }

    /**
     * Called directly without a running session, this throws IllegalStateException. The reply goes
     * to the Messenger stored at start.
     */
    public void doAddBeacon(Coordinate coordinate, Beacon beacon) {
        com.google.common.base.Preconditions.checkState(isRunning(), "no measurementSession running");
        com.google.common.base.Preconditions.checkNotNull(coordinate);
        com.google.common.base.Preconditions.checkNotNull(beacon);

        MapLocation mapLocation = toMapLocation(coordinate);
        com.norlavik.locator.Beacon locatorBeacon = toLocatorBeacon(beacon);

        ErrorStatus status = controller.addBeaconAt(mapLocation, locatorBeacon);
        if (status == ErrorStatus.OK) {
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_MEASURE, null);
        } else {
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_MEASURE, status.name());
        }
    }

    /**
     * Runs on the caller's thread, not through the handler, and throws IllegalStateException when
     * no session runs.
     */
    public void stopScanning() {
        com.google.common.base.Preconditions.checkState(isRunning(), "no measurementSession running");
        controller.stopScanning();
    }

    /**
     * Has no running check and uses the controller directly, so it must only be called while a
     * session runs. Its reply is RECORDER_PERSIST, not a measurement type.
     */
    public void cancelMeasurement() {
        controller.cancel();
        MessageSender.forwardMessage(messenger, MessageType.RECORDER_PERSIST, null);
    }

    public void uploadMeasurements() {
        com.google.common.base.Preconditions.checkState(isRunning(), "no measurementSession running");
        controller.upload();
    }

    /**
     * Drops every session reference, so isRunning becomes false and a new startSession is
     * accepted.
     */
    public void clearState() {
        com.google.common.base.Preconditions.checkState(isRunning(), "no measurementSession running");
        controller = null;
        listener = null;
        messenger = null;
    }

    /**
     * The base teardown runs first. A still-running session is then shut down with the same stop,
     * cancel and clear steps a caller would use.
     */
    @Override public void destroy() {
        super.destroy();
        if (isRunning()) {
            log.error("measurementSession still running, destroying now");
            stopScanning();
            cancelMeasurement();
            clearState();
        }
    }

    private MapLocation toMapLocation(Coordinate coordinate) {
        MapLocation mapLoc = new MapLocation();
        mapLoc.setX(coordinate.x);
        mapLoc.setY(coordinate.y);
        mapLoc.setZ(coordinate.z);
        return mapLoc;
    }

    private com.norlavik.locator.Beacon toLocatorBeacon(Beacon beacon) {
        // The locator constructor takes major, minor, uuid, name, rssi, the reverse of the model
        // Beacon constructor used in updateBeaconList.
        return new com.norlavik.locator.Beacon(
                beacon.getMajor(), beacon.getMinor(), beacon.getUuid(), beacon.getName(), beacon.getRssi());
    }

    private class MeasureListener extends IBeaconMeasureControllerListener {

        /**
         * Each native beacon is copied into a model Beacon, and the list is sent under the key
         * EXTRA_MEASUREMENT_TOOL_BEACONS. Empty lists, and calls that come after clearState,
         * produce no message.
         */
        @Override public void updateBeaconList(CppVectorOfBeacons beaconsNative) {
            if (!isRunning()) {
                log.warn("no measurementSession running but updateBeaconList called");
                return;
            }
            com.google.common.base.Preconditions.checkNotNull(messenger);

            // The native size is narrowed to int for the Java loop and the list capacity.
            int nrOfBeacons = (int)beaconsNative.size();
            if (nrOfBeacons == 0) {
                log.debug("ignoring empty beacon list");
                return;
            }
            ArrayList<Beacon> beaconList = new ArrayList<Beacon>(nrOfBeacons);
            for (int i = 0; i < nrOfBeacons; i++) {
                com.norlavik.locator.Beacon beaconNative = beaconsNative.get(i);
                Beacon currentBeacon = new Beacon(beaconNative.getRssi(), beaconNative.getName(), 
                      beaconNative.getUuid(), beaconNative.getMajor_value(), beaconNative.getMinor_value());
               
                beaconList.add(currentBeacon);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("EXTRA_MEASUREMENT_TOOL_BEACONS", beaconList);
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_LIST, bundle);
        }

        /**
         * A failed upload is replied to as an error.
         */
        @Override public void finishedUploads(boolean success) {
            if (!success) {
                MessageSender.sendError(messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, "upload failed");
                return;
            }
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_BEACON_UPLOAD, null);
        }
    }
}
