/*
 * Passes the whole message to LocationListenerManager.addListener, which reads whatever the
 * message carries. This task adds no checks and sends no reply.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocationListenerManager;

public class DetachListenerHandler extends BaseTask {

    /**
     * Package-private and not final, so code in the same package can replace the manager after
     * construction.
     */
    LocationListenerManager listeners;
    
    public DetachListenerHandler(Message message, 
            Worker worker,
            LocationListenerManager listeners) {
        super(message, worker);
        this.listeners = listeners;
    }

    @Override
    public Void execute() {
        listeners.addListener(message);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
