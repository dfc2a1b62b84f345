package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.Indoors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageSender {

	private static final Logger logger = LoggerFactory.getLogger(MessageSender.class);

	public static void send(Indoors indoors, MessageType type) {
		send(indoors, null, type, null);
	}

	public static void send(Indoors indoors, MessageType type, Bundle data) {
		send(indoors, null, type, data);
	}

	public static void send(Indoors indoors, Messenger replyTo, MessageType type) {
		send(indoors, replyTo, type, null);
	}

	public static void send(Indoors indoors, Messenger replyTo, MessageType type, Bundle data) {
		// The message code is the ordinal of the MessageType, so reordering its constants changes
		// the codes the receiver sees.
		Message m = Message.obtain(null, type.ordinal());
		m.replyTo = replyTo;
		m.setData(data);
		indoors.sendMessage(m);
	}

	/**
	 * Service side: sends a reply of the given type with the data to a client. A null messenger
	 * (the client is gone) sends nothing.
	 */
	public static void forwardMessage(Messenger messenger, MessageType type, Bundle data) {
		if (messenger == null) {
			logger.warn("no messenger for " + type);
			return;
		}
		Message m = Message.obtain(null, type.ordinal());
		m.setData(data);
		try {
			messenger.send(m);
		} catch (RemoteException e) {
			logger.error("could not send " + type, e);
		}
	}

	/**
	 * Service side: sends an update (progress, stream values); same message as forwardMessage.
	 */
	public static void sendMessage(Messenger messenger, MessageType type, Bundle data) {
		forwardMessage(messenger, type, data);
	}

	/**
	 * Service side: the name the 002 controllers use for forwardMessage.
	 */
	public static void sendResult(Messenger messenger, MessageType type, Bundle data) {
		forwardMessage(messenger, type, data);
	}

	/**
	 * Service side: sends a failed reply of the given type. The data always holds "error", also
	 * when the text is null, because clients tell failures by that key.
	 */
	public static void sendError(Messenger messenger, MessageType type, String error) {
		Bundle data = new Bundle();
		data.putString("error", error);
		forwardMessage(messenger, type, data);
	}
}
