/*
 * Passes the whole message to LocationListenerManager.deactivateClient, which reads the message
 * itself; AddListenerHandler makes the matching activateClient call. This task sends no reply.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocationListenerManager;

public class RemoveListenerHandler extends BaseTask {
    
    private final LocationListenerManager listeners;

    public RemoveListenerHandler(Message message, 
            Worker worker,
            LocationListenerManager listeners) {
        super(message, worker);
        this.listeners = listeners;
    }

    @Override
    public Void execute() {
        listeners.deactivateClient(message);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
