package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;
import com.norlavik.service.handlers.LocatorService;

public class LocationTask extends BaseTask {

	private final BeaconMeasurementHandler recorder;
	private final LocatorService locator;

	public LocationTask(Message message, Worker w,
			BeaconMeasurementHandler recorder, LocatorService locator) {
		super(message, w);
		this.recorder = recorder;
		this.locator = locator;
	}

	@Override
	public Void execute() {
		this.recorder.startSession(
				locator.getRecorderFactory(), this.replyTo);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
