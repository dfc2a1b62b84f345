/*
 * Turns a login Message into one call on the auth manager, passing the sender's session, the reply
 * Messenger, and the email and password read from the message.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.AuthManager;

public class LoginTask extends BaseTask {

	private final AuthManager authManager;

	public LoginTask(Message message, Worker worker, AuthManager authManager) {
		super(message, worker);
		this.authManager = authManager;
	}

	@Override
	public Void execute() {
		// The worker resolves the sender's session from this same message before any fields are
		// read.
		UserSession senderSession = this.worker.getClientFromMessage(message);
		String email = readString(message, "email");
		String password = readString(message, "password");
		// message.replyTo, the Messenger the client set on the Message, goes straight to the auth
		// manager.
		this.authManager.login(senderSession, message.replyTo, email, password);
		return null;
	}

	@Override
	public Void call() {
		return this.execute();
	}
}
