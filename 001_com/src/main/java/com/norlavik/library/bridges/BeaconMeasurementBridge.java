/*
 * Sends beacon-measurement commands to the service through Indoors and routes its replies to a
 * StatusListener. initialize must run first: it stores the Indoors instance and builds the Handler
 * and Messenger that receive replies on the initializing thread. Each command is a Message whose
 * what is a MessageType ordinal, and handleMessage maps that ordinal back to a MessageType and
 * picks a listener method. It chooses the error callback whenever the reply Bundle has an "error"
 * key. startMeasurementSession sets the listener that handleMessage requires, and it is the only
 * command here that passes this bridge's Messenger as replyTo.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.Indoors;
import com.norlavik.library.model.Beacon;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BeaconMeasurementBridge is responsible for communicating with the Service. It provides access to measurement of beacons.
 */
public class BeaconMeasurementBridge implements Handler.Callback {

    /**
     * The anonymous subclass's enclosing class is this bridge, so the logger is named after it
     * without a class literal.
     */
    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());


    private Handler handler;
    private Messenger messenger;
    private Indoors indoors;
    private StatusListener listener;

    public static final String EXTRA_MEASUREMENT_TOOL_BEACONS = "EXTRA_MEASUREMENT_TOOL_BEACONS";
    public static final String EXTRA_MEASUREMENT_TOOL_BEACON = "EXTRA_MEASUREMENT_TOOL_BEACON";

    /**
     * Initializes the bridge with a {@link Indoors} object.
     */
    public void initialize(Indoors indoors) {

        this.indoors = indoors;

        // Handler(Callback) binds to the Looper of the thread calling initialize, so replies are
        // handled on that thread, and it throws if that thread has no Looper.
        handler = new Handler(this);
        messenger = new Messenger(handler);

    }

    /**
     * Used to supply a {@link StatusListener} which will be notified on certain events.
     */
    public void startMeasurementSession(StatusListener listener) {
        // handleMessage throws NullPointerException for every reply until this field is set, so
        // this must be called before replies arrive.
        this.listener = listener;

        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION);
    }


    public void measureBeacon(Coordinate coordinate, Beacon measuredBeacon) {

        Bundle data = new Bundle();
        data.putSerializable("coordinate", coordinate);
        // The coordinate goes as a Serializable under "coordinate" and the beacon as a Parcelable
        // under EXTRA_MEASUREMENT_TOOL_BEACON; no replyTo messenger is attached to this request.
        data.putParcelable(EXTRA_MEASUREMENT_TOOL_BEACON, measuredBeacon);


        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_BEACON_MEASURE, data);
    }

    public void uploadMeasurementsession() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_BEACON_UPLOAD);
    }

    public void stopMeasurementSession() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_BEACON_STOP_MEASUREMENT_SESSION);
    }

    public void cleanup() {
        IndoorsBridgeUtil.sendMessage(indoors, MessageType.MEASUREMENT_BEACON_CLEANUP);
    }

    public boolean handleMessage(Message msg) {

        Preconditions.checkNotNull(listener);
        Bundle data = msg.getData();
        // Replies carry the MessageType ordinal in what, matching how IndoorsBridgeUtil builds
        // requests; a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        MessageType messageType = MessageType.values()[msg.what];

        switch (messageType) {

            case MEASUREMENT_BEACON_START_MEASUREMENT_SESSION:
                if (data.containsKey("error")) {
                    listener.onErrorInitBeaconController(data);
                } else {
                    listener.onSuccessInitBeaconController(data);
                }
                break;
            case MEASUREMENT_BEACON_MEASURE:
                if (data.containsKey("error")) {
                    listener.onErrorMeasuringBeacon(data);
                } else {
                    listener.onSuccessMeasuringBeacon(data);
                }
                break;

            case MEASUREMENT_BEACON_LIST: {
                // Without Beacon's class loader the Bundle cannot rebuild the Beacon parcelables
                // it carries, so it is set before they are read; there is no error check here, and
                // if the key is absent the listener receives null.
                data.setClassLoader(com.norlavik.library.model.Beacon.class.getClassLoader());
                @SuppressWarnings("unchecked")
                ArrayList<com.norlavik.library.model.Beacon> beacons = data.getParcelableArrayList(EXTRA_MEASUREMENT_TOOL_BEACONS);
                listener.onUpdateBeaconList(beacons, data);
                break;
            }
            case MEASUREMENT_BEACON_UPLOAD:
                if (data.containsKey("error")) {
                    listener.onErrorUploadBeacons(data);
                } else {
                    listener.onSuccessUploadBeacons(data);
                }
                break;

            default:
                logger.info("unknown messageType sent to IndoorsMeasurementBridge: " + messageType);
        }

        // Returning false lets Handler also run its own handleMessage after this callback.
        return false;
    }

    public interface StatusListener {

        void onSuccessInitBeaconController(Bundle data);

        void onErrorInitBeaconController(Bundle data);

        void onSuccessMeasuringBeacon(Bundle data);

        void onErrorMeasuringBeacon(Bundle data);

        void onSuccessUploadBeacons(Bundle data);

        void onErrorUploadBeacons(Bundle data);

        void onUpdateBeaconList(List<com.norlavik.library.model.Beacon> beacons, Bundle data);

    }

    public void setWorkerPermanent(boolean permanent, String applicationName) {
        Bundle b = new Bundle();
        b.putBoolean("flag", permanent);
        b.putString("text", applicationName);

        // Built directly rather than through IndoorsBridgeUtil, so no replyTo is set and an
        // exception from indoors.sendMessage reaches the caller instead of being logged.
        Message msg = Message.obtain(null, MessageType.WORKER_PERMANENT.ordinal());
        msg.setData(b);

        indoors.sendMessage(msg);

    }
}
