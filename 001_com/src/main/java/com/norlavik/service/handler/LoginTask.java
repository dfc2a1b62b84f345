package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.AuthManager;

public class LoginTask extends BaseTask {

	private final AuthManager authCallback;

	public LoginTask(Message message, Worker worker, AuthManager authCallback) {
		super(message, worker);
		this.authCallback = authCallback;
	}

	@Override
	public Void execute() {
		UserSession senderSession = this.worker.getClientFromMessage(message);
		String email = readString(message, "email");
		String password = readString(message, "password");
		this.authCallback.login(senderSession, message.replyTo, email, password);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
