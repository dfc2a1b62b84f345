/*
 * Turns an incoming Message into a task that cancels the current measurement on the fingerprint
 * measurement handler given at construction.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

public class StopTask extends BaseTask {
	
	private final FingerprintMeasurementHandler fingerprintMeasurementHandler;

	public StopTask(Message message, Worker w, FingerprintMeasurementHandler fingerprintMeasurementHandler) {
		super(message, w);
		this.fingerprintMeasurementHandler = fingerprintMeasurementHandler;
	}

	@Override
	public Void execute() {
		this.fingerprintMeasurementHandler.cancelMeasurement();
		return null;
	}
	
	@Override
	public Void call() {
		// Delegates to execute(), so each call cancels once and the result is always null.
		return this.execute();
	}
}
