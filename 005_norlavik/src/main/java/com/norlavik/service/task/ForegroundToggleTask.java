package com.norlavik.service.task;

import android.app.Notification;
import android.os.Message;

import com.norlavik.service.Worker;

public class ForegroundToggleTask extends MessageTask {

	public ForegroundToggleTask(Message message, Worker worker) {
		super(message, worker);
	}

	@Override
	public Void updateForeground() {
		// A true "flag" shows notification id 1990 in the foreground; false leaves the foreground
		// and removes that notification.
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
		return updateForeground();
	}

}
