package com.norlavik.adapter;

import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.locator.IOnDemandRecorderListener;
import com.norlavik.locator.OnDemandRecorder;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageSender2;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecorderController {

	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	private OnDemandRecorder recorder;
	private RecorderListener listener;
	private Messenger messenger;

	public void start(RecorderFactory recorderFactory, Messenger clientMessenger) {
		Preconditions.checkNotNull(recorderFactory);
		Preconditions.checkNotNull(clientMessenger);
		Preconditions.checkState(recorder == null, "recording already running");

		this.messenger = clientMessenger;

		listener = new RecorderListener();
		recorder = recorderFactory.getOnDemandRecorder();
		recorder.setListener(listener);

		recorder.start();
	}

	public void addMetadata(String key, String value) {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder.addMetadata(key, value);
	}

	public void stop() {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder.stop();
	}

	public void cancel() {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder.cancel();
		MessageSender2.dispatch(messenger, MessageType.RECORDER_PERSIST_RECORDING, null);
	}

	public void finish() {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder.finish();
		MessageSender2.dispatch(messenger, MessageType.RECORDER_PERSIST_RECORDING, null);
	}

	public void finishAndUpload() {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder.finish();
		recorder.uploadAll();
	}

	public void release() {
		Preconditions.checkState(recorder != null, "no recording running");
		recorder = null;
		listener = null;
		messenger = null;
	}

	public void destroy() {
		if (recorder != null) {
			log.error("recording still running, destroying now");
			stop();
			cancel();
			release();
		}
	}

	private class RecorderListener extends  IOnDemandRecorderListener {

		@Override
		public void finishedUploads(boolean successful) {
			MessageSender2.dispatch(messenger, MessageType.RECORDER_PERSIST_RECORDING, null);
		}

	}

}
