/*
 * Reads the boolean under "disable" and passes it to the building cache handler's
 * setForceDownload. Bundle.getBoolean gives false for a missing key, so a message without the key
 * sets force download to false.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class SetDisabledHandler extends BaseTask {
    
    private final BuildingCacheHandler buildingCacheHandler;

    public SetDisabledHandler(Message message, 
            Worker worker,
            BuildingCacheHandler buildingCacheHandler) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
    }

    @Override
    public Void execute() {
        final String key = "disable";
        boolean d = message.getData().getBoolean(key);
        buildingCacheHandler.setForceDownload(d);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
