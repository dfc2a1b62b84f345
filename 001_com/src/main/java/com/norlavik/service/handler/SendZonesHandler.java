/*
 * Replies to a client that has a session with the portal zones of the notifier's current building.
 * Each zone is converted from the service Zone model to the parcelable library Zone and sent, in
 * order, under "zones" in a CLIENT_GET_ZONES message. Senders without a session get nothing.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.library.model.Building;
import com.norlavik.model.Zone;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.MessageType;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;

import java.util.ArrayList;
import java.util.List;

public class SendZonesHandler extends BaseTask {
    
    private final LocationClientNotifier notifier;

    public SendZonesHandler(Message message, 
            Worker worker,
            LocationClientNotifier notifier) {
        super(message, worker);
        this.notifier = notifier;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        data.setClassLoader(Building.class.getClassLoader());
        
        UserSession session = worker.getClientFromMessage(message);
        if(session != null) {
            // Only portal zones are sent here. Obstacle and floor zones go out through
            // SendDebugZonesHandler.
            List<Zone> zonesList = notifier.getBuilding().getPortalZones();

            ArrayList<com.norlavik.library.model.Zone> intZones = new ArrayList<com.norlavik.library.model.Zone>();
            for(Zone zone:zonesList) {
                intZones.add(new com.norlavik.library.model.Zone(zone));
            }
            
            Message m = Message.obtain(null, MessageType.CLIENT_GET_ZONES.ordinal());
            Bundle res = new Bundle();
            m.setData(res);
            res.putParcelableArrayList("zones", intZones);
            try {
                replyTo.send(m);
            } catch (RemoteException e) {
                // A RemoteException from a client that can no longer receive is printed as a stack
                // trace and otherwise ignored, so the client receives no zones.
                e.printStackTrace();
            }
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
