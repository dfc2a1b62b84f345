package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

public class StopTask extends BaseTask {
	
	private final FingerprintMeasurementHandler controller;

	public StopTask(Message message, Worker w, FingerprintMeasurementHandler controller) {
		super(message, w);
		this.controller = controller;
	}

	@Override
	public Void execute() {
		this.controller.cancelMeasurement();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
