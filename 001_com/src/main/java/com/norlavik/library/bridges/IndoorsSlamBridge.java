/*
 * Starts SLAM jobs and clones buildings by sending a building id to an Indoors instance, then
 * reports each reply to a StatusListener as a success or an error. initialize must run first,
 * because it supplies the listener and creates the Handler and Messenger that carry the requests
 * and receive the replies.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsSlamBridge implements Handler.Callback {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	private Indoors indoors;
	private Handler handler;
	private Messenger messenger;

	private StatusListener listener;

	public void initialize(Indoors indoors, StatusListener listener) {
		this.indoors = indoors;
		this.listener = listener;
		handler = new Handler(this);
		messenger = new Messenger(handler);
	}

	public void startJob(long buildingId) {
		Bundle bundle = new Bundle();
		bundle.putLong("building_id", buildingId);
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SLAM_START_JOB, bundle);
	}

	public void cloneBuilding(long buildingId) {
		Bundle bundle = new Bundle();
		bundle.putLong("building_id", buildingId);
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.SLAM_CLONE_BUILDING, bundle);
	}

	public boolean handleMessage(Message msg) {
		// Throws NullPointerException when initialize was given a null listener.
		Preconditions.checkNotNull(listener);

		Bundle data = msg.getData();

		// The message type comes from message.what as an ordinal. Each reply type matches its
		// request type, and the presence of an error key, not its value, selects the error
		// callback.
		MessageType msgt = MessageType.values()[msg.what];

		switch (msgt) {
			case SLAM_START_JOB:
				if (data.containsKey("error")) {
					listener.onErrorStartingJob(data);
				} else {
					listener.onSuccessStartingJob(data);
				}
				break;
			case SLAM_CLONE_BUILDING:
				if (data.containsKey("error")) {
					listener.onErrorCloningBuilding(data);
				} else {
					listener.onSuccessCloningBuilding(data);
				}
				break;
			default:
				logger.info("unknown messageType sent to IndoorsAuthenticationBridge: " + msgt);
				break;
		}
		return false;
	}

	public interface StatusListener {
		void onSuccessStartingJob(Bundle data);

		void onErrorStartingJob(Bundle data);

		void onSuccessCloningBuilding(Bundle data);

		void onErrorCloningBuilding(Bundle data);
	}
}
