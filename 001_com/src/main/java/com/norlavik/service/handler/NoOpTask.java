/*
 * A task that does nothing: execute() and call() both return null without touching the message or
 * the worker.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;

public class NoOpTask extends BaseTask {

	public NoOpTask(Message message, Worker w) {
		super(message, w);
	}

	@Override
	public Void execute() {
		return null;
	}
	
	@Override
	public Void call() {
		return this.execute();
	}

}
