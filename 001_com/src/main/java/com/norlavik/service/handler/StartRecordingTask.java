package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

public class StartRecordingTask extends BaseTask {

	private final FingerprintMeasurementHandler service;

	public StartRecordingTask(Message message, Worker w, FingerprintMeasurementHandler service) {
		super(message, w);
		this.service = service;
	}

	@Override
	public Void execute() {
		this.service.reportDuration();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
