/*
 * Applies a client's localization parameters and reloads the current building directory into the
 * shared notifier with locating switched on. The session is looked up by replyTo, and a request
 * from an unknown sender returns before any parameters are read or applied. Unlike
 * StartLocalizationHandler, no download is started here. It reuses whatever directory the building
 * cache handler currently reports.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.LocalizationParameters;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class LocalizeHandler extends BaseTask {
    
    private final BuildingCacheHandler buildingCacheHandler;
    private final LocationClientNotifier notifier;

    public LocalizeHandler(Message message, Worker worker,
            BuildingCacheHandler buildingCacheHandler,
            LocationClientNotifier notifier) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
        this.notifier = notifier;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        // Setting the class loader first lets getParcelable resolve LocalizationParameters from
        // the library package.
        data.setClassLoader(LocalizationParameters.class.getClassLoader());

        final UserSession session = worker.getClient(replyTo);        
        if(session == null) return null;

        LocalizationParameters localizationParams = 
                data.getParcelable("localizationParams");
        // A missing "localizationParams" entry yields null, which is handed to applyParameters
        // unchanged.
        worker.applyParameters(session, localizationParams);

        // Loads the current building directory with locating always on. The lock on notifier is
        // shared with StartLocalizationHandler's load.
        synchronized (notifier) {
            notifier.loadBuilding(buildingCacheHandler.getCurrentBuildingDirectory(), true,
                    worker);            
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
