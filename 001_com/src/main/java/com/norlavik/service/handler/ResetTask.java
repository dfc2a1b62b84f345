/*
 * Turns an incoming Message into a task that asks the location client notifier to close the
 * building, and it reads no message fields.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.Worker;

public class ResetTask extends BaseTask {
	
	LocationClientNotifier service;

	public ResetTask(Message message, Worker w, LocationClientNotifier s) {
		super(message, w);
		this.service = s;
	}

	@Override
	public Void execute() {
		this.service.closeBuilding();
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}
}
