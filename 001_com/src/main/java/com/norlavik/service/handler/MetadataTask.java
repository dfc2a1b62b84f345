package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.RecorderController;

import java.util.List;

public class MetadataTask extends BaseTask {

	private final RecorderController recorderController;

	public MetadataTask(Message message, Worker w, RecorderController recorderController) {
		super(message, w);
		this.recorderController = recorderController;
	}

	@Override
	public Void execute() {
		final List<String> keys = message.getData().getStringArrayList(
				"EXTRA_RECORDER_METADATA_KEYS");
		final List<String> values = message.getData().getStringArrayList(
				"EXTRA_RECORDER_METADATA_VALUES");

		// Keys and values are paired by index, so entry i of each list forms one pair. For keys
		// [a, b] and values [x, y], the calls are (a, x) and then (b, y).
		for (int i = 0; i < keys.size(); i++) {
			final String key = keys.get(i);
			final String value = values.get(i);

			this.recorderController.addMetadata(key, value);
		}

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
