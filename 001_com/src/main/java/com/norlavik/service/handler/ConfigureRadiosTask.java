package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.locator.RadioType;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

import java.util.HashMap;

public class ConfigureRadiosTask extends BaseTask {

	private final FingerprintMeasurementHandler fingerprintMeasurementHandler;
	private final BuildingCacheHandler buildingCacheHandler;

	public ConfigureRadiosTask(Message message, Worker w,
			FingerprintMeasurementHandler fingerprintMeasurementHandler, BuildingCacheHandler buildingCacheHandler) {
		super(message, w);
		this.fingerprintMeasurementHandler = fingerprintMeasurementHandler;
		this.buildingCacheHandler = buildingCacheHandler;
	}

	@Override
	public Void execute() {
		Bundle settings = message.getData();

		// The value comes from the "duration" key, and getLong gives 0 if that key is missing.
		long measuringRadiusMeters = settings.getLong("duration");
		HashMap<RadioType, Boolean> radioTypes = new HashMap<RadioType, Boolean>();
		// Every RadioType gets an entry keyed "enable_" plus its constant name, and a missing flag
		// reads as false. A bundle carrying one enable_ flag set to true therefore yields a map
		// with that type true and all the others false.
		for (RadioType type : RadioType.values()) {
			radioTypes.put(type, settings.getBoolean("enable_" + type.name()));
		}
		this.fingerprintMeasurementHandler.configure(this.replyTo,
				measuringRadiusMeters, buildingCacheHandler.getBuildingId(), radioTypes);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
