package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;

public class PauseTask extends BaseTask {

	private final BeaconMeasurementHandler recorder;

	public PauseTask(Message message, Worker w,
			BeaconMeasurementHandler recorder) {
		super(message, w);
		this.recorder = recorder;
	}

	@Override
	public Void execute() {
		this.recorder.stopScanning();
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
