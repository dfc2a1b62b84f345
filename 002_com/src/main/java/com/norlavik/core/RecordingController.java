/*
 * Forwards on-demand recording commands from a client to a native OnDemandRecorder, running each
 * call on the caller's thread because no handler thread is ever started. start must follow init,
 * and it stores the reply Messenger used by the finish and cancel replies.
 */
package com.norlavik.core;

import android.os.Bundle;
import android.os.Messenger;

import com.norlavik.locator.IOnDemandRecorderListener;
import com.norlavik.locator.OnDemandRecorder;
import com.norlavik.locator.RadioType;
import com.norlavik.locator.RecorderFactory;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import java.util.Map;

public class RecordingController extends BaseWorker {

	private OnDemandRecorder recorder;
	private Messenger replyMessenger;

	private OnDemandListener listener;

	public void init(RecorderFactory recorderFactory) {
		com.google.common.base.Preconditions.checkNotNull(recorderFactory);
		com.google.common.base.Preconditions.checkState(recorder == null);
		listener = new OnDemandListener();
		recorder = recorderFactory.getOnDemandRecorder();
		recorder.setListener(listener);
	}

	/**
	 * Radio types missing from the map keep their current setting. The recorder starts only after
	 * every entry has been applied.
	 */
	public void start(Messenger messenger,
			Map<RadioType, Boolean> configuredRadioTypes) {
		com.google.common.base.Preconditions.checkNotNull(messenger);
		replyMessenger = messenger;

		for (Map.Entry<RadioType, Boolean> radioType : configuredRadioTypes
				.entrySet())
			recorder.setRadioTypeEnabled(radioType.getKey(),
					radioType.getValue());

		
		recorder.start();
	}

	public void addMetadata(String key, String value) {
		recorder.addMetadata(key, value);
	}

	public void stopRecording() {
		recorder.stop();
	}

	/**
	 * Cancel replies only if start has stored a Messenger, whereas finishRecording always sends
	 * its reply.
	 */
	public void cancelRecording(Bundle extras) {
		recorder.cancel();
		if (replyMessenger != null) {
			MessageSender.sendResult(replyMessenger, MessageType.RECORDER_PERSIST, extras);
		}
	}

	public void finishRecording(Bundle extras) {
		recorder.finish();
		MessageSender.sendResult(replyMessenger, MessageType.RECORDER_PERSIST, extras);
	}

	public void clearReferences() {
		recorder = null;
		listener = null;
		replyMessenger = null;
	}

	/**
	 * A recorder that is still set is stopped rather than cancelled, so no RECORDER_PERSIST reply
	 * goes out, and then all references are cleared.
	 */
	@Override
	public void destroy() {
		if (recorder != null) {
			log.error("recording still running, destroying now");
			stopRecording();
			clearReferences();
		}
	}

	/**
	 * With no overrides, the recorder gets the base listener's behaviour for every callback.
	 */
	private class OnDemandListener extends IOnDemandRecorderListener {

	}

}
