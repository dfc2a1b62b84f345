/*
 * Turns an incoming Message into a task that registers a reply target as the upload monitor
 * controller's client.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.UploadMonitorController;

public class SaveTask extends BaseTask {

	private final UploadMonitorController uploadMonitorController;

	public SaveTask(Message message, Worker w, UploadMonitorController uploadMonitorController) {
		super(message, w);
		this.uploadMonitorController = uploadMonitorController;
	}

	@Override
	public Void execute() {
		// Uses the replyTo field held by the base task, whereas LoginTask reads message.replyTo
		// directly.
		this.uploadMonitorController.setClient(this.replyTo);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
