/*
 * Drives fingerprint recording in the service through Indoors and passes the replies to a
 * StatusListener. initialize builds the Handler and Messenger that receive replies. start must
 * follow, because it sets the listener that handleMessage checks and is the only request here sent
 * with that Messenger as replyTo. The remaining calls send a bare MessageType, plus a coordinate
 * for measure, through IndoorsBridgeUtil. handleMessage maps the reply's what back to a
 * MessageType and picks the error callback when the Bundle has an "error" key, except for the
 * duration reply, whose errors produce no callback.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.Indoors;
import com.norlavik.library.model.FingerprintPoint;
import com.norlavik.locator.RadioType;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FingerprintMeasurementBridge is responsible for communicating with the Service. It provides access to measurement of fingerprints.
 */
public class FingerprintMeasurementBridge implements Handler.Callback {

    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    public static final String FINGER_PRINTS_NO_RADIO_DATA = "No radio Data";
    public static final String EXTRA_MEASUREMENT_TOOL_FINGERPRINTS = "EXTRA_MEASUREMENT_TOOL_FINGERPRINTS";

    private Handler handler;
    private Messenger messenger;
    private Indoors indoors;
    private StatusListener listener;

    /**
     * Initializes the bridge with a {@link Indoors} object.
     */
    public void initialize(Indoors indoors) {

        this.indoors = indoors;

        // Replies are handled on the Looper of the thread that calls initialize.
        handler = new Handler(this);
        messenger = new Messenger(handler);

    }

    /**
     * Used to supply a {@link StatusListener} which will be notified on certain events.
     */
    public void start(StatusListener listener, long measurementDurationInMilliseconds, List<RadioType> radioTypes) {
        // Every later reply needs this listener; handleMessage throws NullPointerException while
        // it is null.
        this.listener = listener;

        Bundle data = new Bundle();
        data.putLong("duration", measurementDurationInMilliseconds);

        // One flag is written per RadioType value, not just for those in radioTypes, so the
        // service sees an explicit true or false for each type. If radioTypes holds a single type,
        // that type's "enable_" plus name key is true and every other key is false. An empty list
        // disables all types, and a null list throws NullPointerException.
        for (RadioType radioType : RadioType.values()) {
            boolean enable = radioTypes.contains(radioType);
            data.putBoolean("enable_" + radioType.name(), enable);
        }

        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_FINGERPRINT_CONFIGURE, data);
    }

    /**
     * Start measurement for the current position given by the {@link Coordinate}.
     */
    public void measure(Coordinate coordinate) {
        // handleMessage reports the outcome through the measuring callbacks when a
        // MEASUREMENT_FINGERPRINT_MEASURE reply reaches it.
        Bundle data = new Bundle();
        data.putSerializable("coordinate", coordinate);

        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, data);
    }

    public void cancelRunningMeasurement() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.CANCEL_MEASUREMENT);
    }

    /**
     * Nothing is returned here; the duration is delivered to gotMeasurementDuration when a
     * MEASUREMENT_FINGERPRINT_DURATION reply is handled.
     */
    public void getMeasurementDuration() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_DURATION);
    }

    public void getExistingFingerprints() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_FINGERPRINT_LIST);
    }

    public boolean handleMessage(Message msg) {

        Preconditions.checkNotNull(listener);
        Bundle data = msg.getData();
        // The reply's what is a MessageType ordinal; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        MessageType messageType = MessageType.values()[msg.what];

        switch (messageType) {

            case MEASUREMENT_FINGERPRINT_CONFIGURE:
                if (data.containsKey("error")) {
                    listener.onErrorInitFingerprintRecorder(data);
                } else {
                    listener.onSuccessInitFingerprintRecorder(data);
                }
                break;
            case MEASUREMENT_FINGERPRINT_MEASURE:
                if (data.containsKey("error")) {
                    listener.onErrorMeasuringFingerprint(data);
                } else {
                    listener.onSuccessMeasuringFingerprint(data);
                }
                break;
            case MEASUREMENT_FINGERPRINT_LIST: {
                // The class loader is set before the Bundle is read so the FingerprintPoint
                // parcelables can be rebuilt on the success path.
                data.setClassLoader(FingerprintPoint.class.getClassLoader());
                if (data.containsKey("error")) {
                    listener.onErrorGetExistingFingerprints(data);
                } else {
                    @SuppressWarnings("unchecked")
                    ArrayList<FingerprintPoint> fingerprints = data.getParcelableArrayList(EXTRA_MEASUREMENT_TOOL_FINGERPRINTS);
                    listener.onSuccessGetExistingFingerprints(fingerprints);
                }
                break;
            }
            case MEASUREMENT_FINGERPRINT_DURATION: {
                // Error replies to the duration request produce no callback, so a listener waiting
                // on gotMeasurementDuration is not told of the failure.
                if (data.containsKey("error")) {
                    // error are not handled
                } else {
                    // returns the measurement duration
                    long duration = data.getLong("duration");
                    // If the reply lacks "duration", getLong has returned 0, and that value is
                    // passed on.
                    listener.gotMeasurementDuration(duration);
                }
                break;
            }
            default:
                logger.info("unknown messageType sent to IndoorsMeasurementBridge: " + messageType);
        }

        // Returning false lets Handler also run its own handleMessage.
        return false;
    }

    public interface StatusListener {

        void onSuccessInitFingerprintRecorder(Bundle data);

        void onErrorInitFingerprintRecorder(Bundle data);

        void onSuccessMeasuringFingerprint(Bundle data);

        void onErrorMeasuringFingerprint(Bundle data);

        void gotMeasurementDuration(long duration);

        void onSuccessGetExistingFingerprints(ArrayList<FingerprintPoint> fingerprints);

        void onErrorGetExistingFingerprints(Bundle data);

    }

    public void setWorkerPermanent(boolean permanent, String applicationName) {
        Bundle b = new Bundle();
        b.putBoolean("flag", permanent);
        b.putString("text", applicationName);

        // Built directly rather than through IndoorsBridgeUtil, so there is no replyTo and
        // exceptions from indoors.sendMessage propagate to the caller.
        Message msg = Message.obtain(null, MessageType.WORKER_PERMANENT.ordinal());
        msg.setData(b);

        indoors.sendMessage(msg);

    }
}
