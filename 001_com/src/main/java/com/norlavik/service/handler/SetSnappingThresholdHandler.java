/*
 * Reads a double under "SNAPPING_THRESHOLD" and sets it as the localization task's
 * predefined-route snapping threshold. A missing key reads as 0.0, as does one stored as a long or
 * int instead of a double, and that value is passed on as the threshold.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocalizationTask;

public class SetSnappingThresholdHandler extends BaseTask {
    
    private final LocalizationTask localizationTask;

    public SetSnappingThresholdHandler(Message message, 
            Worker worker,
            LocalizationTask localizationTask) {
        super(message, worker);
        this.localizationTask = localizationTask;
    }

    @Override
    public Void execute() {
        final String key = "SNAPPING_THRESHOLD";
        double t = message.getData().getDouble(key);
        localizationTask.setPredefinedRouteSnappingThreshold(t);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
