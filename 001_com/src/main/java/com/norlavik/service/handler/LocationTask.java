package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;
import com.norlavik.service.handlers.LocatorService;

public class LocationTask extends BaseTask {

	private final BeaconMeasurementHandler beaconMeasurementHandler;
	private final LocatorService locatorService;

	public LocationTask(Message message, Worker w,
			BeaconMeasurementHandler beaconMeasurementHandler, LocatorService locatorService) {
		super(message, w);
		this.beaconMeasurementHandler = beaconMeasurementHandler;
		this.locatorService = locatorService;
	}

	@Override
	public Void execute() {
		// The recorder factory is fetched when the task runs, not when it is built, so the session
		// gets the factory the locator service holds at that moment.
		this.beaconMeasurementHandler.startSession(
				locatorService.getRecorderFactory(), this.replyTo);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
