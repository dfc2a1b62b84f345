/*
 * Switches the worker into or out of the foreground according to the message's "flag" boolean.
 * When true, it uses the "text" value as the ticker of a notification shown under id 1990; when
 * false, it calls stopForeground(true). call delegates to execute.
 */
package com.norlavik.service.task;

import android.app.Notification;
import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handler.BaseTask;

public class ForegroundToggleTask extends BaseTask {

	public ForegroundToggleTask(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Void execute() {
		if (message.getData().getBoolean("flag")) {
			String errorText = message.getData().getString("text");
			Notification notification = new Notification();
			notification.tickerText = errorText;
			worker.startForeground(1990, notification);
		} else {
			worker.stopForeground(true);
		}
		return null;
	}

	@Override
	public Object call() {
		return execute();
	}

}
