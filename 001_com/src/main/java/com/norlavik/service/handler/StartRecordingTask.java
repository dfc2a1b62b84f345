/*
 * Turns an incoming Message into a task that asks the fingerprint measurement handler to report
 * its duration, and it reads no message content.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

public class StartRecordingTask extends BaseTask {

	private final FingerprintMeasurementHandler fingerprintMeasurementHandler;

	public StartRecordingTask(Message message, Worker w, FingerprintMeasurementHandler fingerprintMeasurementHandler) {
		super(message, w);
		this.fingerprintMeasurementHandler = fingerprintMeasurementHandler;
	}

	@Override
	public Void execute() {
		this.fingerprintMeasurementHandler.reportDuration();
		return null;
	}
	
	@Override
	public Void call() {
		// Delegates to execute(), so the Void result is always null.
		return this.execute();
	}
}
