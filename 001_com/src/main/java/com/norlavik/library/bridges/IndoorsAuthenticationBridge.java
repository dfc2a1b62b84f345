package com.norlavik.library.bridges;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.common.base.Preconditions;
import com.norlavik.library.Indoors;
import com.norlavik.service.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IndoorsAuthenticationBridge is responsible for authenticating the user.
 */
public class IndoorsAuthenticationBridge implements Handler.Callback {

    private final static Logger logger = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private Handler handler;
    private Messenger messenger;
    private Indoors indoors;
    private StatusListener listener;

    /**
     * Initializes the AuthenticationBridge with a StatusListener which will get onSuccess / onError calls.
     */
    public void initialize(Indoors indoors, StatusListener listener) {
        // Unlike the measurement bridges, this one fixes its listener here, so replies to both
        // checks go to this one listener.
        this.indoors = indoors;
        this.listener = listener;

        // internal callback for threading
        handler = new Handler(this);
        messenger = new Messenger(handler);
    }

    /**
     * Checks the credentials provided via password and username.
     *
     * @param password
     * @param username
     */
    public void checkCredentials(String password, String username) {
        Bundle data = new Bundle();
        data.putString("email", username);
        data.putString("password", password);


        // The messenger is passed as the reply target, and the result comes back through
        // handleMessage below.
        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.AUTHENTICATION_LOGIN, data);
    }

    /**
     * Validates the provided API key.
     */
    public void checkApiKey(String apikey) {

        Bundle data = new Bundle();
        data.putString("apikey", apikey);

        IndoorsBridgeUtil.sendMessage(indoors, messenger, MessageType.AUTHENTICATION_CHECK_API_KEY, data);
    }

    public boolean handleMessage(Message msg) {

        // thread callback
        Preconditions.checkNotNull(listener);
        Bundle data = msg.getData();
        // msg.what is a MessageType ordinal, so the enum order must match the sender's.
        MessageType messageType = MessageType.values()[msg.what];
        switch (messageType) {

            case AUTHENTICATION_LOGIN:
                // Only the presence of "error" selects the error callback.
                if (data.containsKey("error")) {
                    listener.onErrorCheckingCredentials(data);

                } else {
                    listener.onSuccessCheckingCredentials(data);
                }
                break;

            case AUTHENTICATION_CHECK_API_KEY:
                if (data.containsKey("error")) {
                    listener.onErrorCheckingApiKey(data);
                } else {
                    listener.onSuccessCheckingApiKey(data);
                }
                break;
            default:
                logger.info("unknown messageType sent to IndoorsAuthenticationBridge: " + messageType);
                break;
        }

        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    /**
     * The StatusListener calls will contain all information needed to take further actions like closing an open dialog or logging the data.
     */
    public interface StatusListener {

        void onSuccessCheckingCredentials(Bundle data);

        void onErrorCheckingCredentials(Bundle data);

        void onSuccessCheckingApiKey(Bundle data);

        void onErrorCheckingApiKey(Bundle data);

    }

}
