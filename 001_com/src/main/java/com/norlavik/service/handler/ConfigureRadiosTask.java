package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.locator.RadioType;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;
import com.norlavik.service.handlers.FingerprintMeasurementHandler;

import java.util.HashMap;

public class ConfigureRadiosTask extends BaseTask {

	private final FingerprintMeasurementHandler service;
	private final BuildingCacheHandler controller;

	public ConfigureRadiosTask(Message message, Worker w,
			FingerprintMeasurementHandler service, BuildingCacheHandler controller) {
		super(message, w);
		this.service = service;
		this.controller = controller;
	}

	@Override
	public Void execute() {
		Bundle settings = message.getData();

		long measuringRadiusMeters = settings.getLong("duration");
		HashMap<RadioType, Boolean> radioTypes = new HashMap<RadioType, Boolean>();
		for (RadioType type : RadioType.values()) {
			radioTypes.put(type, settings.getBoolean("enable_" + type.name()));
		}
		this.service.configure(this.replyTo,
				measuringRadiusMeters, controller.getBuildingId(), radioTypes);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
