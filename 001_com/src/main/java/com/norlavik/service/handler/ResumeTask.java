/*
 * Turns an incoming Message into a task whose only effect is asking the beacon measurement handler
 * to upload its session.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;

public class ResumeTask extends BaseTask {

	private final BeaconMeasurementHandler beaconMeasurementHandler;

	public ResumeTask(Message message, Worker w,
			BeaconMeasurementHandler beaconMeasurementHandler) {
		super(message, w);
		this.beaconMeasurementHandler = beaconMeasurementHandler;
	}

	@Override
	public Void execute() {
		this.beaconMeasurementHandler.uploadSession();
		return null;
	}

	@Override
	public Void call() {
		// call() and execute() share one path, so either one makes a single upload request.
		return this.execute();
	}
}
