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
	private final FingerprintMeasurementHandler service;

	public RecordCoordinateTask(Message message, Worker w,
	                            FingerprintMeasurementHandler service) {
		super(message, w);
		this.service = service;
	}

	@Override
	public Void execute() {
		Coordinate coordinate = (Coordinate) message.getData()
				.getSerializable("coordinate");
		this.service.measureAsync(coordinate);

		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
