package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.SlamJobRunner;

public class BuildingLoadTask extends BaseTask {

	private final SlamJobRunner slamJobRunner;

	public BuildingLoadTask(Message message, Worker worker, SlamJobRunner slamJobRunner) {
		super(message, worker);
		this.slamJobRunner = slamJobRunner;
	}

	@Override
	public Void execute() {
		// Bundle.getLong gives 0 when "building_id" is absent, so a missing id reaches the runner
		// as 0.
		long buildingId = message.getData().getLong("building_id");
		this.slamJobRunner.startSlamJob(this.replyTo, buildingId);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
