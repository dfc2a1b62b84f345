/*
 * Builds service request Messages and hands them to Indoors. Each request's what is the
 * MessageType ordinal, which the bridges' handleMessage methods map back with
 * MessageType.values(). The shorter sendMessage overloads fill in a null replyTo and null data,
 * and all of them end in the four-argument form, which logs send failures instead of throwing.
 * sendMessageWithCallback instead reports the outcome to a FutureCallback.
 */
package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.common.util.concurrent.FutureCallback;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A util class to help communicating with the service.
 */
public class IndoorsBridgeUtil {

    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());


    public static void sendMessage(Indoors indoors, MessageType messageType) {
        sendMessage(indoors, (Messenger) null, messageType);
    }

    public static void sendMessage(Indoors indoors, MessageType messageType, Bundle data) {
        sendMessage(indoors, (Messenger) null, messageType, data);
    }

    public static void sendMessage(Indoors indoors, Messenger replyToMessenger, MessageType messageType) {
        sendMessage(indoors, replyToMessenger, messageType, null);
    }

    /**
     * Send exceptions are logged and swallowed, so callers get no signal that the request was not
     * delivered.
     */
    public static void sendMessage(Indoors indoors, Messenger replyToMessenger, MessageType messageType, Bundle data) {

        Message msg = Message.obtain(null, messageType.ordinal());
        msg.replyTo = replyToMessenger;

        msg.setData(data);

        try {
            indoors.sendMessage(msg);
        } catch (Exception e) {
            logger.error("could not send info", e);
        }

    }

    /**
     * Sends a message and notifies the callback about the reply.
     *
     * @param indoors       indoors
     * @param data          bundle to send, can be {@code null}
     * @param messageType   MessageType of message
     * @param callback      callback can be {@code null}
     */
    public static void sendMessageWithCallback(Indoors indoors, Bundle data, final MessageType messageType, final FutureCallback<Object> callback) {

        Messenger replyTo = null;
        if (callback != null) {
            // create an internal callback handler
            Handler.Callback handlerCallback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {

                    // Only a reply whose type equals the request's type counts as success, and
                    // success carries a null value. A CLIENT_ERROR reply fails with the
                    // IndoorsException stored under "error", and any other type is consumed
                    // without a callback.
                    if (MessageType.values()[message.what] == messageType) {
                        callback.onSuccess((Object) null);
                    } else if (MessageType.values()[message.what] == MessageType.CLIENT_ERROR) {
                        callback.onFailure((IndoorsException) message.getData().getSerializable("error"));
                    }

                    return true;
                }
            };

            // Bound to the main Looper, so the callback runs on the main thread whatever thread
            // sent the request.
            Handler handler = new Handler(Looper.getMainLooper(), handlerCallback);
            replyTo = new Messenger(handler);
        }

        // send message
        Message msg = Message.obtain(null, messageType.ordinal());
        msg.replyTo = replyTo;
        msg.setData(data);
        try {
            indoors.sendMessage(msg);
        } catch (Exception e) {
            logger.error("could not send info", e);
            // A send failure reaches the callback at once on the calling thread, not through the
            // handler.
            if (callback != null) {
                callback.onFailure(e);
            }
        }

    }

}
