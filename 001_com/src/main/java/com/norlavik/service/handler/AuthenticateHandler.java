/*
 * Checks an API key for the client that sent the message. AuthManager.checkApiKey receives three
 * things and decides the outcome: the session resolved from the message, the message's replyTo
 * messenger, and the "apikey" string read with the inherited readString. A null session is passed
 * on unchanged.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.UserSession;
import com.norlavik.service.handlers.AuthManager;

public class AuthenticateHandler extends BaseTask {
    
    private final AuthManager authenticator;

    public AuthenticateHandler(Message message, 
            Worker worker,
            AuthManager authenticator) {
        super(message, worker);
        this.authenticator = authenticator;
    }

    @Override
    public Void execute() {
        final UserSession session = worker.getClientFromMessage(message);
        String token = readString(message, "apikey");
        authenticator.checkApiKey(session, message.replyTo, token);
        return null;
    };
    
    @Override
    public Object call() {
        return execute();
    }
}
