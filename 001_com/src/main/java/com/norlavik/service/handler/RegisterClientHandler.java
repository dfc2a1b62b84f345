/*
 * Registers the sending client once per replyTo messenger and confirms with CLIENT_REGISTERED. A
 * sender already known gets only the confirmation again, and no new session is made. For a new
 * sender, a UserSession is built from its "licenseKey", "user" and "password" strings and
 * registered with the worker. The locator service receives the same key and credentials, and asset
 * maps are loaded for the session.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.MessageType;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocatorService;

public class RegisterClientHandler extends BaseTask {
    
    private final LocatorService locatorService;
    private final LocationClientNotifier notifier;

    public RegisterClientHandler(Message message, 
            Worker worker,
            LocatorService locatorService,
            LocationClientNotifier notifier) {
        super(message, worker);
        this.notifier = notifier;
        this.locatorService = locatorService;
    }

    @Override
    public Void execute() {
        if (worker.isClientRegistered(replyTo)) {
            worker.sendToClient(replyTo, MessageType.CLIENT_REGISTERED.ordinal(), null);
        } else {
            String licenseKey = readString(message, "licenseKey");
            String user = readString(message, "user");
            String password = readString(message, "password");
            UserSession session = new UserSession(notifier, replyTo, licenseKey,
                    user, password, worker);
            worker.registerClient(session);
            // The confirmation is sent before the locator service receives the key and credentials
            // and before asset maps are loaded.
            worker.sendToClient(session.serviceMessenger, MessageType.CLIENT_REGISTERED.ordinal(),
                    null);
            // These calls use the values from this message, so each new registration passes its
            // own key and credentials to the same locator service.
            locatorService.setApiKey(licenseKey);
            locatorService.setCredentials(user, password);
            worker.loadAssetMaps(session);
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
