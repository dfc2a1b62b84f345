/*
 * Turns an incoming Message into a task that clears the current session on the beacon measurement
 * handler passed in at construction.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;

public class FinishTask extends BaseTask {

	private final BeaconMeasurementHandler beaconMeasurementHandler;

	public FinishTask(Message message, Worker w,
			BeaconMeasurementHandler beaconMeasurementHandler) {
		super(message, w);
		this.beaconMeasurementHandler = beaconMeasurementHandler;
	}

	@Override
	public Void execute() {
		this.beaconMeasurementHandler
				.clearSession();
		return null;
	}

	@Override
	public Void call() {
		// Delegates to execute(), so call() and execute() both clear the session once per
		// invocation.
		return this.execute();
	}
}
