package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.UploadMonitorController;

public class ClearTask extends BaseTask {

	private final UploadMonitorController store;

	public ClearTask(Message message, Worker w, UploadMonitorController store) {
		super(message, w);
		this.store = store;
	}

	@Override
	public Void execute() {
		this.store.reportPendingUploads();
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
