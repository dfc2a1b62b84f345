/*
 * Handles one service message by passing it whole to the listener manager's activateClient. The
 * manager, not this task, reads the message contents, and the task sends no reply of its own.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocationListenerManager;

public class AddListenerHandler extends BaseTask {

    private final LocationListenerManager listeners;
    
    public AddListenerHandler(Message message, 
            Worker worker,
            LocationListenerManager listeners) {
        super(message, worker);
        this.listeners = listeners;
    }

    @Override
    public Void execute() {
        listeners.activateClient(message);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
