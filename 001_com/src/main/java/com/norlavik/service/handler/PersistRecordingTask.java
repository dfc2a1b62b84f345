package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.bridges.IndoorsRecorderBridge;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.RecorderController;

public class PersistRecordingTask extends BaseTask {

	public final RecorderController recorder;

	public PersistRecordingTask(Message message, Worker w, RecorderController recorder) {
		super(message, w);
		this.recorder = recorder;
	}

	@Override
	public Void execute() {
		final Bundle messageData = message.getData();
		// The mode travels as an enum ordinal, so the sender must use the same constant order:
		// ordinal 1 maps to the second declared constant. A missing key reads as 0, which selects
		// the first declared constant.
		final IndoorsRecorderBridge.PersistMode persistMode = IndoorsRecorderBridge.PersistMode.values()[messageData
				.getInt("recorder_persist_mode")];

		switch (persistMode) {
		case DISCARD:
			this.recorder.cancel(messageData);
			break;
		case UPLOAD:
			this.recorder.finish(messageData);
			break;
		default:
			throw new RuntimeException("unknown PersistMode: "
					+ persistMode.toString());
		}

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
