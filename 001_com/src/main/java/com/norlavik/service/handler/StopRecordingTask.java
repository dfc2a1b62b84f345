package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

public class StopRecordingTask extends BaseTask {
	
	private final FingerprintMeasurementHandler service;

	public StopRecordingTask(Message message, Worker w, FingerprintMeasurementHandler service) {
		super(message, w);
		this.service = service;
	}

	@Override
	public Void execute() {
		this.service.loadFingerprints();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
