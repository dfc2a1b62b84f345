package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.SlamJobRunner;

public class BuildingLoadTask extends BaseTask {

	private final SlamJobRunner buildingCallback;

	public BuildingLoadTask(Message message, Worker worker, SlamJobRunner buildingCallback) {
		super(message, worker);
		this.buildingCallback = buildingCallback;
	}

	@Override
	public Void execute() {
		long buildingId = message.getData().getLong("building_id");
		this.buildingCallback.startSlamJob(this.replyTo, buildingId);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
