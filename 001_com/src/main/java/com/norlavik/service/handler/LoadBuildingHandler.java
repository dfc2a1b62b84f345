/*
 * Starts a download of the building the client sends as a Parcelable under "building", using only
 * that building's id. Senders without a session are ignored.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.model.Building;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class LoadBuildingHandler extends BaseTask {
    
    private final BuildingCacheHandler buildingCacheHandler;

    public LoadBuildingHandler(Message message, 
            Worker worker,
            BuildingCacheHandler buildingCacheHandler) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        // The Building class loader must be set before getParcelable, otherwise the bundle cannot
        // resolve the library model class while unparcelling.
        data.setClassLoader(Building.class.getClassLoader());
        UserSession client = worker.getClientFromMessage(message);   
        
        if(client != null) {
            Building building = (Building) data.getParcelable("building");
            // Passes null where StartLocalizationHandler passes a Runnable that loads the building
            // into the notifier, so no notifier load is scheduled from here.
            buildingCacheHandler.downloadBuilding(replyTo, building.getId(), null);
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
