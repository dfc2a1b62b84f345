/*
 * For a message whose sender has a session, asks the building cache handler for the online
 * buildings, passing replyTo along. Messages from senders without a session are dropped silently.
 * The session itself is used only as a registration check.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.BuildingCacheHandler;

public class EnableClientHandler extends BaseTask {
    
    private final BuildingCacheHandler buildingCacheHandler;

    public EnableClientHandler(Message message, 
            Worker worker,
            BuildingCacheHandler buildingCacheHandler) {
        super(message, worker);
        this.buildingCacheHandler = buildingCacheHandler;
    }

    @Override
    public Void execute() {
        UserSession session = worker.getClientFromMessage(message);
        if(session!=null) {
            buildingCacheHandler.getOnlineBuildings(replyTo);
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
