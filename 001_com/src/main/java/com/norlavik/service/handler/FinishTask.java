package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;

public class FinishTask extends BaseTask {

	private final BeaconMeasurementHandler recorder;

	public FinishTask(Message message, Worker w,
			BeaconMeasurementHandler recorder) {
		super(message, w);
		this.recorder = recorder;
	}

	@Override
	public Void execute() {
		this.recorder
				.clearSession();
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
