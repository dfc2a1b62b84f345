/*
 * Checks login credentials or an API key through the service and reports the outcome to a
 * StatusListener. initialize must run first: it stores the client and listener and builds the
 * Handler and Messenger that receive replies for both checks. checkCredentials and checkApiKey
 * pass their bundle and that messenger to MessageSender. Replies come back to handleMessage, which
 * picks the success or error callback by whether the bundle holds an error key.
 */
package com.norlavik.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndoorsAuthenticationBridge implements Handler.Callback {

    private final static Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

    private IndoorsAuthenticationBridge.StatusListener listener;
    private Indoors indoors;
    private Messenger messenger;
    private Handler handler;

    @SuppressWarnings("WeakerAccess")
    public final static String EXTRA_MEASUREMENT_TOOL_EMAIL = "EXTRA_MEASUREMENT_TOOL_EMAIL";
    @SuppressWarnings("WeakerAccess")
    public final static String EXTRA_MEASUREMENT_TOOL_PASSWORD = "EXTRA_MEASUREMENT_TOOL_PASSWORD";
    @SuppressWarnings("WeakerAccess")
    public final static String EXTRA_MEASUREMENT_TOOL_APIKEY = "EXTRA_MEASUREMENT_TOOL_APIKEY";

    /**
     * Each method receives the raw reply bundle, so callers read the result or error entries
     * themselves.
     */
    public interface StatusListener {
        void onSuccessCheckingCredentials(Bundle data);
        void onErrorCheckingCredentials(Bundle data);

        void onSuccessCheckingApiKey(Bundle data);
        void onErrorCheckingApiKey(Bundle data);
    }

    public void initialize(Indoors indoors, StatusListener listener) {
        this.indoors = indoors;
        this.listener = listener;
        // new Handler(this) uses the calling thread's looper, so initialize must run on a thread
        // that has one, and replies are handled there.
        handler = new Handler(this);
        messenger = new Messenger(handler);
    }

    public void checkCredentials(String password, String appKey) {
        Bundle data = new Bundle();
        // The second argument goes under the email key and the first under the password key.
        data.putString(EXTRA_MEASUREMENT_TOOL_EMAIL, appKey);
        data.putString(EXTRA_MEASUREMENT_TOOL_PASSWORD, password);
        MessageSender.send(indoors, messenger, MessageType.AUTHENTICATION_LOGIN, data);
    }

    public void checkApiKey(String appKey) {
        Bundle data = new Bundle();
        data.putString(EXTRA_MEASUREMENT_TOOL_APIKEY, appKey);
        MessageSender.send(indoors, messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, data);
    }

    public boolean handleMessage(Message msg) {
        // Throws if initialize was never called.
        Preconditions.checkNotNull(listener);
        Bundle data = msg.getData();

        MessageType messageType = MessageType.values()[msg.what];

        //noinspection SwitchStatementWithoutDefaultBranch
        switch (messageType) {
            case AUTHENTICATION_LOGIN:
                if (data.containsKey("error")) {
                    listener.onErrorCheckingCredentials(data);
                } else {
                    listener.onSuccessCheckingCredentials(data);
                }
                // Every path returns false, so Handler's own handleMessage, which does nothing by
                // default, still runs after this callback.
                return false;
            case AUTHENTICATION_CHECK_API_KEY:
                if(data.containsKey("error")) {
                    listener.onErrorCheckingApiKey(data);
                } else {
                    listener.onSuccessCheckingApiKey(data);
                }
                return false;
        }

        // Any other message type is only logged.
        log.info("unknown messageType sent to IndoorsAuthenticationBridge: " + messageType);
        return false;
    }

}
