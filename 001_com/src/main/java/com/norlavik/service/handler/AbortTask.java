/*
 * Turns off predefined-route snapping on the shared localization task when its message arrives.
 * Nothing is read from the message, and the task yields no result.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class AbortTask extends BaseTask {
	
	private final LocalizationTask localizationTask;

	public AbortTask(Message message, Worker w, LocalizationTask localizationTask) {
		super(message, w);
		this.localizationTask = localizationTask;
	}

	@Override
	public Void execute() {
		this.localizationTask.disablePredefinedRouteSnapping();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
