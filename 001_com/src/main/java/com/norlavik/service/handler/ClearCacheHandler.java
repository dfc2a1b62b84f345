/*
 * Stops the recorder controller when executed. The message content is not read and no reply is
 * sent, and call returns the same null as execute.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.RecorderController;

public class ClearCacheHandler extends BaseTask {
    
    private final RecorderController recorderController;

    public ClearCacheHandler(Message message, 
            Worker worker, 
            RecorderController recorderController) {
        super(message, worker);
        this.recorderController = recorderController;
    }

    @Override
    public Void execute() {
        recorderController.stop();
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
