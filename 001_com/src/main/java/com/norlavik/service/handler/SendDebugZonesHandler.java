/*
 * Sends a client that has a session every obstacle zone followed by every floor zone of the
 * notifier's current building. Each zone is converted from the service model Zone to the library
 * model Zone and parcelled under "zones" in a CLIENT_GET_DEBUG_ZONES reply. The field named zones
 * holds the notifier, not a zone list.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;

import com.norlavik.library.model.Building;
import com.norlavik.model.Zone;
import com.norlavik.service.LocationClientNotifier;
import com.norlavik.service.MessageType;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;

import java.util.ArrayList;
import java.util.List;

public class SendDebugZonesHandler extends BaseTask {
    
    private LocationClientNotifier zones;
    
    public SendDebugZonesHandler(Message message, 
            Worker worker,
            LocationClientNotifier zones) {
        super(message, worker);
        this.zones = zones;
    }

    @Override
    public Void execute() {
        Bundle data = message.getData();
        data.setClassLoader(Building.class.getClassLoader());

        UserSession session = worker.getClientFromMessage(message);
        
        if (session != null) {
            // Obstacle zones come first and floor zones after. With two obstacle zones and three
            // floor zones, the client receives five entries, with the floor zones at indices 2 to
            // 4.
            List<com.norlavik.library.model.Zone> intZones = new ArrayList<com.norlavik.library.model.Zone>();
            for (Zone zone : zones.getBuilding().getObstacleZones()) {
                intZones.add(new com.norlavik.library.model.Zone(zone));
            }
            for (Zone zone : zones.getBuilding().getFloorZones()) {
                intZones.add(new com.norlavik.library.model.Zone(zone));
            }
            Message m = Message.obtain(null, MessageType.CLIENT_GET_DEBUG_ZONES.ordinal());
            Bundle res = new Bundle();
            m.setData(res);
            // The cast succeeds because intZones was created as an ArrayList, which is the
            // concrete type putParcelableArrayList requires.
            res.putParcelableArrayList("zones", (ArrayList<? extends Parcelable>) intZones);
            try {
                replyTo.send(m);
            } catch (RemoteException e) {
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
