/*
 * Reads a long under "ENABLE_ROUTE_SNAP_THRESHOLD" and hands it to the localization task as the
 * route snapping threshold. A missing key reads as 0 from Bundle.getLong, and that 0 is passed on
 * rather than skipped. A value stored under that key as another type also reads as 0.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class SetRouteSnapThresholdHandler extends BaseTask {
    
    private final LocalizationTask localizationTask;

    public SetRouteSnapThresholdHandler(Message message, 
            Worker worker,
            LocalizationTask localizationTask) {
        super(message, worker);
        this.localizationTask = localizationTask;
    }

    @Override
    public Void execute() {
        final String key = "ENABLE_ROUTE_SNAP_THRESHOLD";
        long threshold = message.getData().getLong(key);
        localizationTask.setRouteSnappingThreshold(threshold);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
