package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.location.AndroidLocationProvider;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocatorService;
import com.norlavik.shared.Coordinate;

public class GroundTruthTask extends BaseTask {

	private LocatorService service;

	public GroundTruthTask(Message message, Worker w, LocatorService service) {
		super(message, w);
		this.service = service;
	}

	@Override
	public Void execute() {
		final Coordinate coordinate = (Coordinate) message.getData()
				.getSerializable("coordinate");
		// A missing timestamp key reads as 0.
		final long timestamp = message.getData().getLong(
				"EXTRA_RECORDER_TIMESTAMP");

		final AndroidLocationProvider locationProvider = this.service
				.getDataSource();

		// Without a provider there is nowhere to publish, so the task fails with
		// IllegalStateException and the coordinate is dropped.
		if (locationProvider == null) {
			throw new IllegalStateException(
					"could not send ground-truth because LocationProvider is null");
		}
		locationProvider.publishLocation(coordinate, timestamp);

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
