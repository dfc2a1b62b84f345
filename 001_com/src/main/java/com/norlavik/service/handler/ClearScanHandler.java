/*
 * Starts collecting on the shared localization task when executed. The message is not read and no
 * reply goes back to the client, so the effect shows only in LocalizationTask's own state.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class ClearScanHandler extends BaseTask {
    
    private final LocalizationTask localizationTask;

    public ClearScanHandler(Message message, Worker worker, LocalizationTask localizationTask) {
        super(message, worker);
        this.localizationTask = localizationTask;
    }

    @Override
    public Void execute() {
        localizationTask.startCollecting();
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
