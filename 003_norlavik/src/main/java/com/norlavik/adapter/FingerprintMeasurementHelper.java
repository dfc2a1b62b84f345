/*
 * Drives a native FingerprintPointRecorder through one measurement session at a time and reports
 * results on the session's Messenger via MessageSender2. start creates a background looper thread
 * that the Async methods post to, so it must run first. A session counts as running while recorder
 * is set: startSession sets it and reset clears it along with listener and messenger. A
 * measurement's success is reported only through FingerprintListener.finishedMeasurement, while
 * measure itself reports only an immediate refusal.
 */
package com.norlavik.adapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.locator.FingerprintPointRecorder;
import com.norlavik.locator.IFingerprintPointRecorderListener;
import com.norlavik.locator.MapLocation;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageSender2;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintMeasurementHelper {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	private HandlerThread handlerThread;
	private Handler handler;
	private FingerprintPointRecorder recorder;
	private FingerprintListener listener;
	/**
	 * Reply target for the current session, used by both the helper and FingerprintListener.
	 */
	private Messenger messenger;

	/**
	 * Must precede every Async call, since handler stays null until here.
	 */
	public void start() {
		handlerThread = new HandlerThread("FingerprintMeasurementHelper-HandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public void startSessionAsync(final RecorderFactory factory, final Messenger messenger, final long measureDuration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				startSession(factory, messenger, measureDuration);
			}
		});
	}

	/**
	 * Unlike measure, starting a session sends no reply on success; the checks throw before any
	 * state changes.
	 */
	public void startSession(final RecorderFactory factory, final Messenger messenger, final long measureDuration) {
		Preconditions.checkNotNull(factory);
		Preconditions.checkNotNull(messenger);
		Preconditions.checkState(!isSessionRunning(), "measurementSession already running");
		this.messenger = messenger;

		listener = new FingerprintListener();
		recorder = factory.getFingerprintPointRecorder();
		recorder.setListener(listener);

		// A negative duration restores the recorder's default through resetMeasureDuration, and
		// zero or more is passed on unchanged; for example, 5000 is set as is.
		if (measureDuration < 0) {
			recorder.resetMeasureDuration();
		} else {
			recorder.setMeasureDuration(measureDuration);
		}
		// The device id is attached to the recorder on every session start.
		recorder.setDeviceName(DeviceInfo.getDeviceId());
	}

	public boolean isSessionRunning() {
		return recorder != null;
	}

	public void measureAsync(final Coordinate coordinate) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				measure(coordinate);
			}
		});
	}

	public void measure(Coordinate coordinate) {
		Preconditions.checkState(isSessionRunning(), "no measurementSession running");
		Preconditions.checkNotNull(coordinate);

		final MapLocation loc = toMapLocation(coordinate);

		// false sends the error text "unknown" at once. true sends nothing here, because
		// completion comes later through finishedMeasurement.
		if (!recorder.measure(loc)) {
			MessageSender2.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, "unknown");
		}
	}

	public void finish() {
		Preconditions.checkState(isSessionRunning(), "no measurementSession running");
		recorder.finish();
	}

	/**
	 * There is no session check here, so a session must be running; the persist message goes out
	 * right after the recorder is cancelled.
	 */
	public void cancel() {
		recorder.cancel();
		MessageSender2.dispatch(messenger, MessageType.RECORDER_PERSIST_RECORDING, null);
	}

	/**
	 * The upload outcome arrives later through FingerprintListener.finishedUploads.
	 */
	public void uploadAll() {
		Preconditions.checkState(isSessionRunning(), "no measurementSession running");
		recorder.uploadAll();
	}

	/**
	 * Only drops references and does not finish the recorder; destroy calls finish and cancel
	 * first.
	 */
	public void reset() {
		Preconditions.checkState(isSessionRunning(), "no measurementSession running");
		recorder = null;
		listener = null;
		messenger = null;
	}

	/**
	 * reset runs last because cancel still sends through messenger.
	 */
	public void destroy() {
		if (isSessionRunning()) {
			logger.error("measurementSession still running, destroying now");
			finish();
			cancel();
			reset();
		}

		handlerThread.quit();
		handlerThread = null;
		handler = null;
	}

	private MapLocation toMapLocation(Coordinate coordinate) {
		final MapLocation loc = new MapLocation();
		loc.setX(coordinate.x);
		loc.setY(coordinate.y);
		loc.setZ(coordinate.z);
		return loc;
	}

	private class FingerprintListener extends IFingerprintPointRecorderListener {

		@Override
		public void finishedMeasurement() {
			// Sent once for each measurement the recorder reports as done, with no data attached.
			MessageSender2.dispatch(messenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, null);
		}

		@Override
		public void finishedUploads(boolean success) {
			// false is reported with the generic text "unknown", since the callback gives no
			// reason.
			if (success) {
				MessageSender2.dispatch(messenger, MessageType.MEASUREMENT_FINGERPRINT_UPLOAD, null);
			} else {
				MessageSender2.sendError(messenger, MessageType.MEASUREMENT_FINGERPRINT_UPLOAD, "unknown");
			}
		}

	}

}
