/*
 * Stops collecting on the shared localization task; ClearScanHandler makes the matching
 * startCollecting call. The message is not read and no reply is sent.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class StopScanHandler extends BaseTask {
    
    private final LocalizationTask localizationTask;

    public StopScanHandler(Message message, 
            Worker worker,
            LocalizationTask localizationTask) {
        super(message, worker);
        this.localizationTask = localizationTask;
    }

    @Override
    public Void execute() {
        localizationTask.stopCollecting();
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
