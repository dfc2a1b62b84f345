package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;
import com.norlavik.shared.Coordinate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordCoordinateTask extends BaseTask {

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final FingerprintMeasurementHandler fingerprintMeasurementHandler;

	public RecordCoordinateTask(Message message, Worker w,
	                            FingerprintMeasurementHandler fingerprintMeasurementHandler) {
		super(message, w);
		this.fingerprintMeasurementHandler = fingerprintMeasurementHandler;
	}

	@Override
	public Void execute() {
		// getSerializable returns null when "coordinate" is absent, and that null is handed to the
		// handler as it is.
		Coordinate coordinate = (Coordinate) message.getData()
				.getSerializable("coordinate");
		this.fingerprintMeasurementHandler.measureAsync(coordinate);

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
