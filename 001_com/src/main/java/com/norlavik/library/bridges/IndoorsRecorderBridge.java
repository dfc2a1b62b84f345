/*
 * Records indoor measurement sessions by sending start, stop, metadata, ground-truth and persist
 * requests to an Indoors instance and routing its replies to a StatusListener. initialize must run
 * first, because it builds the Handler and Messenger that requests carry and that handleMessage
 * answers on. Ground-truth coordinates are held locally in groundTruths and sent one message each
 * only when stopRecorder flushes them ahead of the stop request. Metadata travels as two parallel
 * lists whose keys and values match by position.
 */
package com.norlavik.library.bridges;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;
import com.norlavik.locator.RadioType;
import com.norlavik.service.DeviceInfo;
import com.norlavik.service.MessageType;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsRecorderBridge implements Handler.Callback {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	public static final String EXTRA_RECORDER_TIMESTAMP = "EXTRA_RECORDER_TIMESTAMP";
	public static final String EXTRA_RECORDER_METADATA_KEYS = "EXTRA_RECORDER_METADATA_KEYS";
	public static final String EXTRA_RECORDER_METADATA_VALUES = "EXTRA_RECORDER_METADATA_VALUES";
	public static final String EXTRA_RECORDER_UPLOAD = "EXTRA_RECORDER_UPLOAD";

	public static final String RECORDER_IS_RADIO_DATA_AVAILABLE = "RECORDER_IS_RADIO_DATA_AVAILABLE";
	public static final String RECORDER_IS_GROUND_TRUTH_AVAILABLE = "RECORDER_IS_GROUND_TRUTH_AVAILABLE";
	public static final String RECORDER_IS_ROTATION_DATA_AVAILABLE = "RECORDER_IS_ROTATION_DATA_AVAILABLE";
	public static final String RECORDER_IS_STEPS_AVAILABLE = "RECORDER_IS_STEPS_AVAILABLE";
	public static final String RECORDER_IS_ACCELERATION_AVAILABLE = "RECORDER_IS_ACCELERATION_AVAILABLE";

	private Indoors indoors;
	private Handler handler;
	private Messenger messenger;

	private StatusListener listener;
	/**
	 * Ground truths waiting to be sent, kept in insertion order. A position in this list is the
	 * index that setTimeStampForDrawingMode takes, and flushGroundTruths empties it.
	 */
	private LinkedList<GroundTruthEntry> groundTruths = new LinkedList<GroundTruthEntry>();

	/**
	 * persist sends the ordinal, so DISCARD travels as 0 and UPLOAD as 1, and reordering the
	 * constants changes what the receiver reads.
	 */
	public enum PersistMode {
		DISCARD, UPLOAD
	}

	private class GroundTruthEntry {
		Coordinate coordinate;
		long timestamp;
	}

	public void initialize(Indoors indoors) {
		this.indoors = indoors;
		// Handler(Callback) binds to the calling thread's Looper, so replies are handled on that
		// thread.
		handler = new Handler(this);
		messenger = new Messenger(handler);
	}

	public void startRecorder(StatusListener listener, List<RadioType> radioMapsToRecord) {
		this.listener = listener;
		Bundle bundle = new Bundle();
		// Every RadioType gets an explicit flag, so types missing from the list go out as false.
		// With types A and B and a list of [A], the bundle holds enable_A=true and enable_B=false.
		for (RadioType radioType : RadioType.values()) {
			boolean enableRadioMap = radioMapsToRecord.contains(radioType);
			bundle.putBoolean("enable_" + radioType.name(), enableRadioMap);
		}
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_START, bundle);
	}

	public void stopRecorder() {
		// Flushing first puts the buffered ground truths ahead of the stop request and leaves the
		// buffer empty.
		flushGroundTruths();
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_STOP);
	}

	public void addGroundTruth(Coordinate coordinate) {
		GroundTruthEntry entry = new GroundTruthEntry();
		entry.coordinate = coordinate;
		entry.timestamp = System.currentTimeMillis();
		groundTruths.add(entry);
	}

	/**
	 * Adds a coordinate without a timestamp. The timestamp can be applied later by calling
	 * setTimeStampForDrawingMode with the coordinate's index in the same sequence.
	 *
	 * @param coordinate
	 */
	public void addGroundTruthWithoutTimeStamp(Coordinate coordinate) {
		// The timestamp stays at the long default of 0 until setTimeStampForDrawingMode stamps
		// this position.
		GroundTruthEntry entry = new GroundTruthEntry();
		entry.coordinate = coordinate;
		groundTruths.add(entry);
	}

	/**
	 * Stamps the entry at position coordinateId with the current time and keeps its coordinate. An
	 * empty list or an index at or past the end is ignored, while a negative index makes
	 * LinkedList.get throw. The entry is replaced in place, so the other positions stay where they
	 * are.
	 */
	public void setTimeStampForDrawingMode(final int coordinateId) {
		if (groundTruths == null) return;
		if (groundTruths.isEmpty()) return;
		if (coordinateId >= groundTruths.size()) return;
		final GroundTruthEntry entry1 = groundTruths.get(coordinateId);
		long groundTruthTimeStamp = System.currentTimeMillis();
		final GroundTruthEntry entry = new GroundTruthEntry();
		entry.coordinate = entry1.coordinate;
		entry.timestamp = groundTruthTimeStamp;
		groundTruths.set(coordinateId, entry);
	}

	/**
	 * remove last groundtruth from the list
	 */
	public void removeLastGroundTruth() {
		if (groundTruths.isEmpty()) return;
		groundTruths.removeLast();
	}

	/**
	 * Returns a new list of the coordinates in insertion order, without timestamps, so changing
	 * the result leaves the buffer untouched.
	 */
	public List<Coordinate> getAllGroundTruth() {
		List<Coordinate> allCoordinates = new LinkedList<Coordinate>();
		for (GroundTruthEntry groundTruthEntry : groundTruths) {
			allCoordinates.add(groundTruthEntry.coordinate);
		}
		return allCoordinates;
	}

	/**
	 * Sent directly through indoors.sendMessage, with no reply messenger attached; addUsername
	 * works the same way with the key username.
	 */
	public void addComment(String comment) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("comment");
		values.add(comment);

		Message msg = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
		msg.setData(bundle);
		indoors.sendMessage(msg);
	}

	public void addUsername(String username) {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("username");
		values.add(username);

		Message msg = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
		msg.setData(bundle);
		indoors.sendMessage(msg);
	}

	/**
	 * Five pairs go out in one message. The building id is sent as its decimal string, so 42
	 * becomes "42", and the OS version as the SDK level, for example android-30.
	 */
	public void setBasicMetadata(String apiKey, long buildingId) {

		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("api_key");
		values.add(apiKey);
		keys.add("building_id");
		values.add(buildingId + "");
		keys.add("device_name");
		values.add(DeviceInfo.getDeviceId());
		keys.add("app_version");
		values.add("4.0.0");
		keys.add("os_version");
		values.add("android-" + Build.VERSION.SDK_INT);

		Message msg = Message.obtain(null, MessageType.RECORDER_SEND_METADATA.ordinal());
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_KEYS, keys);
		bundle.putStringArrayList(EXTRA_RECORDER_METADATA_VALUES, values);
		msg.setData(bundle);
		indoors.sendMessage(msg);
	}

	/**
	 * One RECORDER_SEND_GROUND_TRUTH message goes out per entry, in list order, with a timestamp
	 * of 0 for entries that were never stamped. Clearing afterwards means a second stop sends
	 * nothing again.
	 */
	private void flushGroundTruths() {
		for (int i = 0; i < groundTruths.size(); i++) {
			GroundTruthEntry groundTruthEntry = groundTruths.get(i);
			Bundle bundle = new Bundle();
			bundle.putSerializable("coordinate", groundTruthEntry.coordinate);
			bundle.putLong(EXTRA_RECORDER_TIMESTAMP, groundTruthEntry.timestamp);

			Message message = Message.obtain(null, MessageType.RECORDER_SEND_GROUND_TRUTH.ordinal());
			message.setData(bundle);
			indoors.sendMessage(message);
		}
		groundTruths.clear();
	}

	/**
	 * message.what is read as a MessageType ordinal, so any other value makes the array lookup
	 * throw. Replies go to the listener from the latest startRecorder, and returning false lets
	 * the Handler go on to its own handleMessage.
	 */
	public boolean handleMessage(Message message) {
		MessageType msgt = MessageType.values()[message.what];
		Bundle bundle = message.getData();
		switch (msgt) {
			case RECORDER_PERSIST:
				// Only the presence of an error key, not its value, marks the reply as a failure.
				if (bundle.containsKey("error")) {
					listener.onErrorRecording(bundle);
				} else {
					listener.onSuccessRecording(bundle);
				}
				break;
			case CLIENT_RECORDER_STOPPED:
				listener.onRecorderStopped(bundle);
				break;
			default:
				logger.info("unknown messageType sent to IndoorsRecorderBridge: " + msgt);
				break;
		}
		return false;
	}

	public void setWorkerPermanent(boolean permanent, String title) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("flag", permanent);
		bundle.putString("text", title);
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.WORKER_PERMANENT, bundle);
	}

	public void persist(PersistMode mode) {
		Bundle bundle = new Bundle();
		bundle.putInt("recorder_persist_mode", mode.ordinal());
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.RECORDER_PERSIST, bundle);
	}

	public interface StatusListener {
		void onRecorderStopped(Bundle data);

		void onSuccessRecording(Bundle data);

		void onErrorRecording(Bundle data);
	}
}
