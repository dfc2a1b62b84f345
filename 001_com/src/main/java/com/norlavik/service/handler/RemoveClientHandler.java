/*
 * Unregisters the sending client. If the worker knows replyTo, the session's evaluation provider
 * is stopped, the session is unregistered and the removal is logged. Otherwise only a warning is
 * logged.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveClientHandler extends BaseTask {
    
    private final static Logger logger = 
            LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    public RemoveClientHandler(Message message, Worker worker) {
        super(message, worker);
    }

    @Override
    public Void execute() {
        if (worker.isClientRegistered(replyTo)) {
            UserSession session = worker.getClient(replyTo);
            // Covers a registered messenger whose session lookup still returns null. Only the stop
            // call is skipped in that case.
            if (session != null)
                session.evaluationProvider.stop();
            worker.unregisterClient(session);
            logger.debug("client removed " + session);
        } else {
            logger.warn("cant remove client, unkown: " + replyTo);
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
