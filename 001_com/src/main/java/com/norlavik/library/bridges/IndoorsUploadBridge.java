/*
 * Drives measurement uploads through an Indoors instance. Requests go out with this bridge's
 * messenger, and handleMessage turns replies into StatusListener calls, except the pending-upload
 * count, which goes to the FutureCallback. initialize stores both receivers and creates the
 * Handler and Messenger before it sends the monitor request, so that first request already carries
 * the messenger.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsUploadBridge implements Handler.Callback {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	public static final String EXTRA_SUCCESS = "success";
	public static final String EXTRA_REQUEST_ID = "request_id";

	private Indoors indoors;
	private Handler handler;
	private Messenger messenger;

	private StatusListener listener;
	private FutureCallback<Object> uploadCallback;

	public void initialize(Indoors indoors, StatusListener listener, FutureCallback<Object> callback) {
		this.indoors = indoors;
		this.listener = listener;
		this.uploadCallback = callback;
		handler = new Handler(this);
		messenger = new Messenger(handler);

		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_UPLOAD_MONITOR);
	}

	public void triggerUpload() {
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_UPLOAD_TRIGGER);
	}

	/**
	 * The count comes back as a MEASUREMENT_GET_PENDING_UPLOADS reply and is passed to the
	 * FutureCallback, not to the listener.
	 */
	public void getPendingUploads() {
		IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.MEASUREMENT_GET_PENDING_UPLOADS);
	}

	public boolean handleMessage(Message msg) {
		Preconditions.checkNotNull(listener);

		Bundle data = msg.getData();

		MessageType msgt = MessageType.values()[msg.what];

		long requestId;
		boolean success;
		int amount;

		// Bundle getters return 0 or false for missing keys, so a reply without amount reports 0
		// uploads.
		switch (msgt) {
			case MEASUREMENT_UPLOAD_TRIGGER:
				amount = data.getInt("amount");
				listener.onSuccessTriggeringUpload(amount);
				break;
			case MEASUREMENT_UPLOAD_FINISHED:
				requestId = data.getLong(EXTRA_REQUEST_ID);
				success = data.getBoolean(EXTRA_SUCCESS);
				amount = data.getInt("amount");
				listener.onFinishedUpload(requestId, success, amount);
				break;
			case MEASUREMENT_UPLOAD_STARTED:
				requestId = data.getLong(EXTRA_REQUEST_ID);
				listener.onStartedUpload(requestId);
				break;
			case MEASUREMENT_GET_PENDING_UPLOADS:
				amount = data.getInt("amount");
				uploadCallback.onSuccess(Integer.valueOf(amount));
				break;
			default:
				logger.info("unknown messageType sent to IndoorsAuthenticationBridge: " + msgt);
				break;
		}
		return false;
	}

	public interface StatusListener {
		void onSuccessTriggeringUpload(int amount);

		void onFinishedUpload(long requestId, boolean success, int amount);

		void onStartedUpload(long requestId);
	}
}
