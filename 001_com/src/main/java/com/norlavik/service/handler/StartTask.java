/*
 * Turns an incoming Message into a task that asks the building cache handler to cancel a download.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class StartTask extends BaseTask {
	
	private BuildingCacheHandler controller;

	public StartTask(Message message, Worker w, BuildingCacheHandler controller) {
		super(message, w);
		this.controller = controller;
	}

	public Void execute() {
		// Relies on controller being non-null, and the constructor is the only place it is set.
		this.controller.cancelDownload();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
	
}
