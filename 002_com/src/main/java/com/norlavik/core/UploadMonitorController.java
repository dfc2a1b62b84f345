/*
 * Exposes the native UploadMonitor to a client and acts as its listener. Explicit queries and
 * upload callbacks are sent as Bundles to the stored Messenger. init must run before any query,
 * and setClientMessenger decides where the replies go.
 */
package com.norlavik.core;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IUploadMonitorListener;
import com.norlavik.locator.UploadMonitor;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

public class UploadMonitorController extends IUploadMonitorListener {

	private UploadMonitor monitor;
	private Messenger replyMessenger;

	/**
	 * Registers this object as the monitor's listener, so startedUpload and finishedUpload fire as
	 * uploads progress.
	 */
	public void init(IndoorsEngine engine) {
		monitor = new UploadMonitor(engine.getNetworkManager());
		monitor.setListener(this);
	}

	public void setClientMessenger(Messenger messenger) {
		com.google.common.base.Preconditions.checkNotNull(messenger);
		replyMessenger = messenger;
	}

	/**
	 * The number of triggered uploads is narrowed from long to int before it is put under amount.
	 */
	public void triggerUpload() {
		long uploadRequests = monitor.triggerUpload();
		Bundle bundle = new Bundle();
		bundle.putInt("amount", (int) uploadRequests);
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_UPLOAD_TRIGGER,
				bundle);
	}

	public void requestPendingUploads() {
		long pendingUploads = monitor.getPendingUploads();
		Bundle bundle = new Bundle();
		bundle.putInt("amount", (int) pendingUploads);
		MessageSender.sendResult(replyMessenger,
				MessageType.MEASUREMENT_GET_PENDING_UPLOADS, bundle);
	}

	@Override
	public void startedUpload(long requestId) {
		Bundle bundle = new Bundle();
		bundle.putLong("request_id", requestId);
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_UPLOAD_STARTED, bundle);
	}

	/**
	 * The pending count is read again at each finish, so the client learns how many uploads
	 * remain, for example 2 after one of 3 completes.
	 */
	@Override
	public void finishedUpload(long requestId, boolean success) {
		long pendingUploads = monitor.getPendingUploads();
		Bundle bundle = new Bundle();
		bundle.putLong("request_id", requestId);
		bundle.putBoolean("success", success);
		bundle.putInt("amount", (int) pendingUploads);
		MessageSender.sendResult(replyMessenger, MessageType.MEASUREMENT_UPLOAD_FINISHED,
				bundle);
	}

}
