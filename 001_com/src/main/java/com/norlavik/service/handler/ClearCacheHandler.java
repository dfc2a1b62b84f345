package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.RecorderController;

/**
 * Handles a clear-cache request by stopping the RecorderController. Nothing is sent back to the
 * client.
 */
public class ClearCacheHandler extends BaseTask {
    
    private final RecorderController cache;

    public ClearCacheHandler(Message message, 
            Worker worker, 
            RecorderController cache) {
        super(message, worker);
        this.cache = cache;
    }

    @Override
    public Void execute() {
        cache.stop();
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
