/*
 * Turns start and stop commands from client messages into a subscription on the DebugStream
 * singleton, relaying each debug name/value pair to the client that started it. A running flag
 * allows one subscription at a time. A start while running or a stop while stopped fails its
 * precondition check, and that failure is caught and sent back as an error reply. There is no
 * background thread: commands run on the caller's thread, and values are sent from whatever thread
 * the stream invokes the listener on.
 */
package com.norlavik.service.handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.locator.DebugStream;
import com.norlavik.locator.IDebugStreamListener;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * handler for debug stream commands
 */
public class DebugStreamHandler {
    private static final Logger logger = LoggerFactory.getLogger(DebugStreamHandler.class);
    private boolean running = false;
    private IDebugStreamListener listener;

    public void handleCommand(Message message) {
        // The command comes from the bundle's command key, and replies go to message.replyTo. A
        // missing key yields null, so command.equals throws a NullPointerException.
        String command = message.getData().getString("command");
        if (command.equals("start"))
            startStream(message.replyTo);
        else if (command.equals("stop"))
            stopStream(message.replyTo);
        else
            logger.error("Unknown command: {}", command);
    }

    private void startStream(final Messenger messenger) {
        try {
            Preconditions.checkState(!running);
            DebugStream debugStream = DebugStream.getInstance();
            // The listener captures the starting messenger, so values go to that client until a
            // stop command arrives from any client.
            listener = new IDebugStreamListener() {
                @Override
                public void valueAdded(String name, String value) {
                    try {
                        // Each value is sent as a one-entry bundle keyed by its name. Send
                        // failures are logged and do not propagate into the stream's callback.
                        Bundle bundle = new Bundle();
                        bundle.putString(name, value);
                        MessageSender.sendMessage(messenger, MessageType.CLIENT_ON_DEBUG_VALUE, bundle);
                    } catch (Throwable e) {
                        logger.error("Catching unknown problem.", e);
                    }
                }
            };
            debugStream.addListener(listener);
            // running is set only after the listener is added, so a start that throws earlier
            // leaves the handler stopped.
            running = true;
            Bundle bundle = new Bundle();
            bundle.putString("command", "start");
            MessageSender.forwardMessage(messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, bundle);
        } catch (Throwable e) {
            MessageSender.sendError(messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, e.getMessage());
        }
    }

    public void stopStream(Messenger messenger) {
        try {
            Preconditions.checkState(running);
            // The listener and running flag are reset only after removal from the stream succeeds.
            DebugStream.getInstance().removeListener(listener);
            listener = null;
            running = false;
            Bundle bundle = new Bundle();
            bundle.putString("command", "stop");
            MessageSender.forwardMessage(messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, bundle);
        } catch (Throwable e) {
            MessageSender.sendError(messenger, MessageType.SERVICE_CONTROL_DEBUG_STREAM, e.getMessage());
        }
    }
}
