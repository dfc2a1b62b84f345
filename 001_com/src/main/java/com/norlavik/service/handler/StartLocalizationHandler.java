/*
 * Applies the localization parameters of a client that has a session. It then asks the building
 * cache handler to download the building with the requested id. A callback loads that building's
 * directory into the shared notifier, and the "startLocating" flag is captured for it and passed
 * to loadBuilding. Senders without a session are ignored.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.LocalizationParameters;
import com.norlavik.library.model.Building;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class StartLocalizationHandler extends BaseTask {

    private final BuildingCacheHandler buildingCacheHandler;
    private final LocationClientNotifier notifier;
    
    public StartLocalizationHandler(Message message,
            Worker worker,
            BuildingCacheHandler buildingCacheHandler,
            LocationClientNotifier notifier) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
        this.notifier = notifier;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        // The class loader of the library's Building class is used to unparcel
        // "localizationParams" below.
        data.setClassLoader(Building.class.getClassLoader());

        final UserSession session = worker.getClientFromMessage(message);        
        
        if(session != null) {
            LocalizationParameters localizationParams = data.getParcelable("localizationParams");
            worker.applyParameters(session, localizationParams);

            final boolean startLocating = data.getBoolean("startLocating");
            // A missing "buildingId" reads as 0 and is still passed to downloadBuilding.
            long buildingId = data.getLong("buildingId");
            // The building is loaded only inside the runnable handed to downloadBuilding. Locking
            // on notifier serializes this load with LocalizeHandler's load of the same notifier.
            buildingCacheHandler.downloadBuilding(replyTo, buildingId, new Runnable() {
                @Override
                public void run() {
                    synchronized (notifier) {
                        // getCurrentBuildingDirectory is read when the callback runs, not when the
                        // request arrives, so it reflects the cache handler's state at that later
                        // moment.
                        notifier.loadBuilding(buildingCacheHandler.getCurrentBuildingDirectory(), startLocating, worker);
                    }
                }
            });
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
