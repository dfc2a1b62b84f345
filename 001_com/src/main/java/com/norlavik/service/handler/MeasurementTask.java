package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.library.model.Beacon;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BeaconMeasurementHandler;
import com.norlavik.shared.Coordinate;

public class MeasurementTask extends BaseTask {

	private final BeaconMeasurementHandler beaconMeasurementHandler;

	public MeasurementTask(Message message, Worker worker,
			BeaconMeasurementHandler beaconMeasurementHandler) {
		super(message, worker);
		this.beaconMeasurementHandler = beaconMeasurementHandler;
	}

	@Override
	public Void execute() {
		// The class loader has to be set before the parcelable is read. Otherwise, unparcelling
		// the Beacon from a bundle filled in another process can fail to find its class.
		message.getData().setClassLoader(Beacon.class.getClassLoader());
		Coordinate coordinate = (Coordinate) message.getData().getSerializable(
				"coordinate");
		Beacon measuredBeacon = (Beacon) message.getData().getParcelable(
				"EXTRA_MEASUREMENT_TOOL_BEACON");
		this.beaconMeasurementHandler
				.addBeacon(coordinate, measuredBeacon);

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
