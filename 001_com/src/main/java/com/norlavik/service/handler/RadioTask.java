package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.locator.RadioType;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.RecorderController;

import java.util.HashMap;

public class RadioTask extends BaseTask {

	private final RecorderController recorderController;

	public RadioTask(Message message, Worker w, RecorderController recorderController) {
		super(message, w);
		this.recorderController = recorderController;
	}

	@Override
	public Void execute() {
		final Bundle messageData = message.getData();

		HashMap<RadioType, Boolean> radios = new HashMap<RadioType, Boolean>();
		// Each RadioType gets its entry from the flag "enable_" plus its constant name. Absent
		// flags become false, so the map always holds every type, for example all false for an
		// empty bundle.
		for (RadioType radioType : RadioType.values()) {
			radios.put(radioType,
					messageData.getBoolean("enable_" + radioType.name()));
		}

		this.recorderController.start(this.replyTo, radios);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
