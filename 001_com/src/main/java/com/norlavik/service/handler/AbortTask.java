package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class AbortTask extends BaseTask {
	
	private final LocalizationTask handler;

	public AbortTask(Message message, Worker w, LocalizationTask handler) {
		super(message, w);
		this.handler = handler;
	}

	@Override
	public Void execute() {
		this.handler.disablePredefinedRouteSnapping();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
