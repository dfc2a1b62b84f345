/*
 * Serves a client's fingerprint-measurement session through a native FingerprintPointRecorder and
 * answers over a Messenger via MessageSender. init creates the worker thread and attaches the
 * listener, and configureMeasurement stores the reply Messenger that the other replies use.
 * Fetching the list and measuring are posted to the worker thread. A successful measurement is
 * confirmed later by the listener's finishedMeasurement callback, while a failed call is answered
 * at once with an error.
 */
package com.norlavik.core;

import android.os.Bundle;
import android.os.Messenger;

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

public class MeasurementController extends BaseWorker {
	private FingerprintPointRecorder recorder;
	private FingerprintListener listener;
	private Messenger replyMessenger;

	/**
	 * The checkState makes init fail if a recorder is already set, until clearReferences nulls it.
	 * Passing null to initialize starts the worker thread without a cache root.
	 */
	public void init(RecorderFactory recorderFactory) {
		com.google.common.base.Preconditions.checkNotNull(recorderFactory);
		com.google.common.base.Preconditions.checkState(recorder == null);
		super.initialize(null);
		listener = new FingerprintListener();
		recorder = recorderFactory.getFingerprintPointRecorder();
		recorder.setListener(listener);
	}

	/**
	 * A negative duration, for example -1, resets the recorder's duration instead of storing it.
	 * Each map entry enables or disables one radio type, and absent types keep their previous
	 * setting.
	 */
	public void configureMeasurement(Messenger messenger, long measureDuration,
			long buildingId, Map<RadioType, Boolean> configuredRadioTypes) {
		com.google.common.base.Preconditions.checkNotNull(messenger);
		if (measureDuration < 0) {
			recorder.resetMeasureDuration();
		} else {
			recorder.setMeasureDuration(measureDuration);
		}
		for (Map.Entry<RadioType, Boolean> radioType : configuredRadioTypes
				.entrySet())
			recorder.setRadioTypeEnabled(radioType.getKey(),
					radioType.getValue());
		recorder.setDeviceName(DeviceInfo.getDeviceId());
		recorder.setBuildingID(buildingId);

		replyMessenger = messenger;
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_CONFIGURE, null);
	}

	public void sendMeasureDuration() {
		Bundle bundle = new Bundle();
		bundle.putLong("duration", recorder.getMeasureDuration());
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_DURATION, bundle);
	}

	/**
	 * Posting to handler needs init to have run first, because handler stays null until then.
	 */
	public void fetchFingerprints() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendFingerprintList();
			}
		});
	}

	/**
	 * Each MapLocation returned by the recorder is wrapped in a parcelable FingerprintPoint, so
	 * the list can travel in a Bundle.
	 */
	public void sendFingerprintList() {
		CppVectorOfMapLocations result = recorder.getAllFingerprintPointLocations();
		if (result == null) {
			MessageSender.sendError(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_LIST,"Error receiving existing fingerprintpoints.");
			return;
		}

		ArrayList<FingerprintPoint> fingerprintList = new ArrayList<FingerprintPoint>();
		for (int i = 0; i < result.size(); i++)
			fingerprintList.add(new FingerprintPoint(result.get(i)));
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(
				"EXTRA_MEASUREMENT_TOOL_FINGERPRINTS", fingerprintList);
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_LIST, bundle);
	}

	public void measureAt(final Coordinate coordinate) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				performMeasurement(coordinate);
			}
		});
	}

	/**
	 * A measure call that returns true sends no reply here, because success is reported later by
	 * the listener.
	 */
	public void performMeasurement(Coordinate coordinate) {

		if (coordinate == null) {
			MessageSender.sendError(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE,
					"Cooridnate is null. Please select your position.");
			return;
		}

		MapLocation ml = toMapLocation(coordinate);

		if (!recorder.measure(ml)) {
			MessageSender.sendError(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE,"unknown");
		}
	}

	/**
	 * The RECORDER_PERSIST reply is skipped when no session was configured, because replyMessenger
	 * is still null.
	 */
	public void cancelMeasurement() {
		recorder.cancel();
		if (replyMessenger != null) {
			MessageSender.sendResult(replyMessenger, MessageType.RECORDER_PERSIST, null);
		}
	}

	public void clearReferences() {
		recorder = null;
		listener = null;
		replyMessenger = null;
	}

	/**
	 * The base class quits the looper first, which drops any measureAt or fetchFingerprints tasks
	 * still queued.
	 */
	@Override
	public void destroy() {
		super.destroy();

		if (recorder != null) {
			log.error("measurementSession still running, destroying now");
			cancelMeasurement();
			clearReferences();
		}
	}

	private MapLocation toMapLocation(Coordinate coordinate) {
		MapLocation mapLocation = new MapLocation();
		mapLocation.setX(coordinate.x);
		mapLocation.setY(coordinate.y);
		mapLocation.setZ(coordinate.z);
		return mapLocation;
	}

	// ==============================================================
	// private classes

	private class FingerprintListener extends IFingerprintPointRecorderListener {
		/**
		 * The measured location and id tag are ignored, and the client only receives an empty
		 * success result.
		 */
		@Override
		public void finishedMeasurement(MapLocation loc, long idTag) {
			MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_FINGERPRINT_MEASURE, null);
		}

	}
}
