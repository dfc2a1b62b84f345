/*
 * Relays beacon measurement commands to the indoors service and routes its replies to one
 * listener. initialize must run first: it stores the Indoors target and builds a Handler/Messenger
 * pair that calls back into this object. startMeasurementSession stores the listener and sends the
 * only request here that carries the reply messenger; the other requests go out without one.
 * Replies reach handleMessage, which turns msg.what into a MessageType and, for most types, picks
 * the success or error callback by whether the bundle has an "error" key.
 */
package com.norlavik.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.model.Beacon;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps access to the beacon measurement tool on behalf of the indoors service
 * 
 * @hide
 */
public class BeaconMeasurementBridge implements Handler.Callback {

    /**
     * The anonymous subclass's enclosing class is this class, so the logger is named after it
     * without a class literal.
     */
    private static final Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Each callback receives the reply bundle exactly as the service sent it, so detail such as
     * the error value must be read from that bundle.
     */
    public interface StatusListener {

        public void onSuccessInitBeaconController(Bundle b);

        public void onErrorInitBeaconController(Bundle b);

        public void onSuccessMeasuringBeacon(Bundle b);

        public void onErrorMeasuringBeacon(Bundle b);
        
        public void onSuccessUploadBeacons(Bundle b);
        
        public void onErrorUploadBeacons(Bundle b);
        
        public void onUpdateBeaconList(List<Beacon> list, Bundle b);
    }

    /**
     * Bundle key under which measureBeacon stores the beacon to measure.
     */
    public static final String EXTRA_MEASUREMENT_TOOL_BEACON = "EXTRA_MEASUREMENT_TOOL_BEACON";
    
    /**
     * Bundle key holding the beacon list in MEASUREMENT_TOOL_BEACON_LIST replies.
     */
    public static final String EXTRA_MEASUREMENT_TOOL_BEACONS = "EXTRA_MEASUREMENT_TOOL_BEACONS";

    private Handler handler;

    private Messenger messenger;

    private Indoors indoors;

    private StatusListener listener;

    public void initialize(Indoors indoors) {
        this.indoors = indoors;
        // A Handler built without a Looper binds to the calling thread's Looper, so initialize
        // needs a Looper thread and every listener callback runs on it.
        handler = new Handler(this);
        messenger = new Messenger(handler);
    }

    public void startMeasurementSession(StatusListener listener) {
        // The listener is set before the request goes out, since handleMessage rejects any reply
        // that arrives while it is null.
        this.listener = listener;
        MessageSender.send(indoors, messenger, MessageType.MEASUREMENT_BEACON_START_MEASUREMENT_SESSION);
    }

    public void measureBeacon(Coordinate coordinate, Beacon beacon) {
        Bundle data = new Bundle();
        data.putSerializable("coordinate", coordinate);
        data.putParcelable(EXTRA_MEASUREMENT_TOOL_BEACON, beacon);
        MessageSender.send(indoors, MessageType.MEASUREMENT_BEACON_MEASURE, data);
    }
    
    public void uploadMeasurementsession() {
        MessageSender.send(indoors, MessageType.MEASUREMENT_BEACON_UPLOAD);
    }

	public void stopMeasurementSession() {
		MessageSender.send(indoors, MessageType.MEASUREMENT_BEACON_STOP_MEASUREMENT_SESSION);
	}

    public void cleanup() {
        MessageSender.send(indoors, MessageType.MEASUREMENT_BEACON_CLEANUP);
    }

    public boolean handleMessage(Message msg) {
        // Throws NullPointerException if a reply arrives before startMeasurementSession has set a
        // listener.
        Preconditions.checkNotNull(listener);
        Bundle b = msg.getData();
        // msg.what is read as an enum ordinal, so both sides must share the same MessageType
        // order; an ordinal past the end throws.
        MessageType mt = MessageType.values()[msg.what];
        switch (mt) {
        case MEASUREMENT_BEACON_START_MEASUREMENT_SESSION:
            if (b.containsKey("error")) {
                listener.onErrorInitBeaconController(b);
            } else {
                listener.onSuccessInitBeaconController(b);
            }
            break;
        case MEASUREMENT_BEACON_MEASURE:
            if (b.containsKey("error")) {
                listener.onErrorMeasuringBeacon(b);
            } else {
                listener.onSuccessMeasuringBeacon(b);
            }
            break;
        // This case has no error branch; the list is passed on whenever such a message arrives.
        case MEASUREMENT_TOOL_BEACON_LIST:
            // Without this class loader the bundle cannot unmarshal the Beacon parcelables.
            b.setClassLoader(Beacon.class.getClassLoader());
        	ArrayList<Beacon> list = b.getParcelableArrayList(EXTRA_MEASUREMENT_TOOL_BEACONS);
            listener.onUpdateBeaconList(list, b);
            break;
        case MEASUREMENT_BEACON_UPLOAD:
            if (b.containsKey("error")) {
                listener.onErrorUploadBeacons(b);
            } else {
                listener.onSuccessUploadBeacons(b);
            }
            break;
        default:
            logger.info("unknown messageType sent to IndoorsMeasurementBridge: " + mt);
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Builds the message itself, with no reply messenger, and hands it to indoors.sendMessage
     * instead of going through MessageSender.
     */
    public void setWorkerPermanent(boolean foregroundFlag, String tickerText) {
        Bundle b = new Bundle();
        b.putBoolean("foreground_flag", foregroundFlag);
        b.putString("tickertext", tickerText);
        Message fm = Message.obtain(null, MessageType.WORKER_PERMANENT.ordinal());
        fm.setData(b);
        indoors.sendMessage(fm);
    }

}
