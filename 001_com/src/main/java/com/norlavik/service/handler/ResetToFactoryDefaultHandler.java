/*
 * Stops locating and recording, clears the cache directories, then tells the client with a
 * RESET_TO_FACTORY_DEFAULT message. Any Throwable from these steps is wrapped in an
 * IndoorsException carrying the original message and sent as an error. In that case no reset reply
 * follows.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.core.CacheDirectories;
import com.norlavik.library.IndoorsException;
import com.norlavik.service.MessageSender;
import com.norlavik.service.MessageType;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;
import com.norlavik.service.handlers.RecorderController;

public class ResetToFactoryDefaultHandler extends BaseTask {
    
    private final RecorderController recorderController;
    private final LocalizationTask localizationTask;

    public ResetToFactoryDefaultHandler(Message message, Worker worker, 
            LocalizationTask localizationTask,
            RecorderController recorderController) {
        super(message, worker);
        this.localizationTask = localizationTask;
        this.recorderController = recorderController;
    }

    @Override
    public Void execute() {
        Bundle res = null;
        // The steps run in order and stop at the first failure. An exception from stopLocating
        // leaves the recorder running and the cache untouched.
        try {
            localizationTask.stopLocating();
            recorderController.stop();
            CacheDirectories.clearCache();
            Message.obtain(null, MessageType.RESET_TO_FACTORY_DEFAULT.ordinal());
        } catch (final Throwable e) {
            worker.sendError(replyTo, new IndoorsException(e.getMessage()));
            return null;
        }            
        // res is null at this point, so the reply is forwarded with no data bundle.
        MessageSender.forwardMessage(replyTo, MessageType.RESET_TO_FACTORY_DEFAULT, res);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
