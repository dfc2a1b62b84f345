package com.norlavik.service.handler;

import android.os.Message;
import android.os.Messenger;

import com.norlavik.service.Worker;

import java.util.concurrent.Callable;

public abstract class BaseTask implements Callable<Object> {
	protected final Worker worker;
	protected final Message message;
	protected final Messenger replyTo;

	public BaseTask(Message message, Worker worker) {
		this.worker = worker;
		this.message = message;
		// The reply messenger is read once, here, so subclasses use the value the message carried
		// when the task was built.
		this.replyTo = message.replyTo;
	}

	public String readString(Message message, String name) {
		return message.getData().getString(name);
	}

	public abstract Void execute();
	
	@Override
	public Object call() {
		return this.execute();
	}

}
