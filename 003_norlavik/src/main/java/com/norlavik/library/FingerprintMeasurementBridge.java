/*
 * Relays fingerprint measurement commands to the indoors service and routes its replies to one
 * listener. initialize must run first to store the Indoors target and build the Handler/Messenger
 * pair whose callback is this object. startMeasurementSession stores the listener and sends the
 * measurement duration together with the only reply messenger passed here; measure, upload, stop
 * and cleanup are sent without one. handleMessage maps msg.what to a MessageType and chooses
 * success or error by the presence of an "error" key in the reply bundle.
 */
package com.norlavik.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps access to the fingerprint measurement tool on behalf of the indoors
 * service
 * 
 * @hide
 */
public class FingerprintMeasurementBridge implements Handler.Callback {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	public interface StatusListener {

		public void onSuccessInitFingerprintRecorder(Bundle b);

		public void onErrorInitFingerprintRecorder(Bundle b);

		public void onSuccessMeasuringFingerprint(Bundle b);

		public void onErrorMeasuringFingerprint(Bundle b);

		public void onSuccessUploadFingerprints(Bundle b);

		public void onErrorUploadFingerprints(Bundle b);

	}

	private Handler handler;

	private Messenger messenger;

	private Indoors indoors;

	private StatusListener listener;

	public void initialize(Indoors indoors) {
		this.indoors = indoors;
		// Binds to the calling thread's Looper, so listener callbacks run on that thread and
		// initialize must be called from one with a Looper.
		handler = new Handler(this);
		messenger = new Messenger(handler);
	}

	public void startMeasurementSession(StatusListener listener,
			long measureDuration) {
		// Set before sending so the reply's handleMessage finds a listener instead of failing its
		// null check.
		this.listener = listener;
		Bundle b = new Bundle();
		// measureDuration travels under "measure_duration" as a long.
		b.putLong("measure_duration", measureDuration);
		MessageSender.send(indoors, messenger,
				MessageType.MEASUREMENT_FINGERPRINT_START_MEASUREMENT_SESSION,
				b);
	}

	public void measureFingerprint(Coordinate coordinate) {
		Bundle data = new Bundle();
		// The coordinate goes as a Serializable under "coordinate".
		data.putSerializable("coordinate", coordinate);
		MessageSender.send(indoors,
				MessageType.MEASUREMENT_FINGERPRINT_MEASURE, data);
	}

	public void uploadMeasurementsession() {
		MessageSender.send(indoors,
				MessageType.MEASUREMENT_FINGERPRINT_UPLOAD);
	}

	public void stopMeasurementSession() {
		MessageSender.send(indoors,
				MessageType.MEASUREMENT_FINGERPRINT_STOP_MEASUREMENT_SESSION);
	}
	
	public void cleanup() {
        MessageSender.send(indoors, MessageType.MEASUREMENT_FINGERPRINT_CLEANUP);
    }

	public boolean handleMessage(Message msg) {
		// A reply arriving before any session start throws NullPointerException here.
		Preconditions.checkNotNull(listener);
		Bundle b = msg.getData();
		// msg.what is used as an index into MessageType.values(), so sender and receiver need the
		// same enum order.
		MessageType mt = MessageType.values()[msg.what];
		switch (mt) {
		case MEASUREMENT_FINGERPRINT_START_MEASUREMENT_SESSION:
			if (b.containsKey("error")) {
				listener.onErrorInitFingerprintRecorder(b);
			} else {
				listener.onSuccessInitFingerprintRecorder(b);
			}
			break;
		case MEASUREMENT_FINGERPRINT_MEASURE:
			if (b.containsKey("error")) {
				listener.onErrorMeasuringFingerprint(b);
			} else {
				listener.onSuccessMeasuringFingerprint(b);
			}
			break;
		case MEASUREMENT_FINGERPRINT_UPLOAD:
			if (b.containsKey("error")) {
				listener.onErrorUploadFingerprints(b);
			} else {
				listener.onSuccessUploadFingerprints(b);
			}
			break;
		default:
			logger.info("unknown messageType sent to IndoorsMeasurementBridge: "
					+ mt);
		}
		// False lets the Handler fall through to its own handleMessage, which a plain Handler
		// leaves empty.
		return false;
	}

	/**
	 * Sends WORKER_PERMANENT by its ordinal directly through indoors.sendMessage, carrying the
	 * flag and ticker text and no reply messenger.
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
