/*
 * Drives a native FingerprintPointRecorder from a RecorderFactory: it measures radio fingerprints
 * at map coordinates and lists points already recorded, sending results to a client Messenger.
 * setUpRecorder must come first, and only once per recorder. configure then sets duration, radio
 * types, device and building, and stores the messenger that later replies use. List loading and
 * measurement can be posted to the handler thread. Measurement success arrives through the inner
 * listener rather than from measure itself, and release cancels and clears a recorder still
 * present.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.model.FingerprintPoint;
import com.norlavik.locator.CppVectorOfMapLocations;
import com.norlavik.locator.FingerprintPointRecorder;
import com.norlavik.locator.IFingerprintPointRecorderListener;
import com.norlavik.locator.MapLocation;
import com.norlavik.locator.RadioType;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.Map;

public class FingerprintMeasurementHandler extends ThreadedHandler {
    private FingerprintListener listener;
    private FingerprintPointRecorder fingerprintRecorder;
    /**
     * Null until configure runs. cancelMeasurement checks it before sending, but the other senders
     * do not.
     */
    private Messenger messenger;

    /**
     * Fails while a recorder is still held, so clearSession or release must run between two
     * setups. The thread is started here, so loadFingerprints and measureAsync only work after
     * this call.
     */
    public void setUpRecorder(RecorderFactory factory) {
        Preconditions.checkNotNull(factory);
        Preconditions.checkState(fingerprintRecorder==null);
        super.initialize(null);
        listener = new FingerprintListener();
        fingerprintRecorder = factory.getFingerprintPointRecorder();
        fingerprintRecorder.setListener(listener);
    }

    public void configure(Messenger messenger, long measureDuration, long buildingId, Map<RadioType, Boolean> radioTypes) {
        Preconditions.checkNotNull(messenger);
        // A negative duration such as -1 restores the recorder's default instead of being passed
        // on; 0 and above are set as given.
        if (measureDuration < 0)
            fingerprintRecorder.resetMeasureDuration();
        else
            fingerprintRecorder.setMeasureDuration(measureDuration);
        // Only radio types present in the map are changed; absent types keep their current
        // setting.
        for (Map.Entry<RadioType, Boolean> e: radioTypes.entrySet())
            fingerprintRecorder.setRadioTypeEnabled(e.getKey(), e.getValue());
        fingerprintRecorder.setDeviceName(DeviceInfo.getDeviceId());
        fingerprintRecorder.setBuildingID(buildingId);
        this.messenger = messenger;
        MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_FINGERPRINT_CONFIGURE, null);
    }

    public void reportDuration() {
        Bundle bundle = new Bundle();
        // Sends the recorder's current duration, which after a negative configure value is the
        // default it was reset to.
        bundle.putLong("duration", fingerprintRecorder.getMeasureDuration());
        MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_FINGERPRINT_DURATION, bundle);
    }

    public void loadFingerprints() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendFingerprintList();
            }
        });
    }

    public void sendFingerprintList() {
        CppVectorOfMapLocations locations = this.fingerprintRecorder.getAllFingerprintPointLocations();
        // A null location vector is reported as an error, while an empty one sends an empty list.
        if (locations == null) {
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_LIST, "Error receiving existing fingerprintpoints.");
            return;
        }
        ArrayList<FingerprintPoint> fingerprintPoints = new ArrayList<FingerprintPoint>();
        for (int i = 0; i < locations.size(); i++)
            fingerprintPoints.add(new FingerprintPoint(locations.get(i)));

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_MEASUREMENT_TOOL_FINGERPRINTS", fingerprintPoints);
        MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_FINGERPRINT_LIST, bundle);
    }

    public void measureAsync(final Coordinate coordinate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                measure(coordinate);
            }
        });
    }

    /**
     * A null coordinate gets an explanatory error. A false return from the native measure is sent
     * as unknown, and success is reported later by finishedMeasurement.
     */
    public void measure(Coordinate coordinate) {
        if (coordinate == null) {
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, "Cooridnate is null. Please select your position.");
            return;
        }
        MapLocation loc = toMapLocation(coordinate);
        if (!this.fingerprintRecorder.measure(loc))
            MessageSender.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, "unknown");
    }

    public void cancelMeasurement() {
        this.fingerprintRecorder.cancel();
        // RECORDER_PERSIST reaches the client only if configure has set a messenger.
        if (messenger != null) MessageSender.forwardMessage(messenger, MessageType.RECORDER_PERSIST, null);
    }

    /**
     * Drops references only and does not cancel, so release calls cancelMeasurement first.
     */
    public void clearSession() {
        this.fingerprintRecorder = null;
        this.listener = null;
        this.messenger = null;
    }

    @Override
    public void release() {
        // HandlerThread.quit discards pending messages, so a posted measurement that has not
        // started yet is not run.
        super.release();
        if (fingerprintRecorder != null) {
            logger.error("measurementSession still running, destroying now");
            cancelMeasurement();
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

    private class FingerprintListener extends IFingerprintPointRecorderListener {
        @Override
        public void finishedMeasurement(MapLocation location, long amountOfData) {
            MessageSender.forwardMessage(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, null);
        }

        @Override
        public void onFailure(MapLocation location, String errorDescription) {
            // Only the recorder's no-radio-data error is reported to the client; other failure
            // descriptions produce no message.
            if (errorDescription.equals(getKErrorNoRadioData()))
                MessageSender.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, "No radio Data");
        }
    }
}
