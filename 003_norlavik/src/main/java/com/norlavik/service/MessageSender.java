package com.norlavik.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.norlavik.library.Indoors;

public class MessageSender {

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

}
