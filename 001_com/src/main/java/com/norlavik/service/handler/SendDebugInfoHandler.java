/*
 * Answers a client that has a session with a DebugInfo parcel under "debugInfo" in a
 * CLIENT_GET_DEBUGINFO message. When the locator service returns a sensor manager, its describe()
 * text is added under "radioProvider". Otherwise the DebugInfo is sent without that entry. Senders
 * without a session get no reply.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.norlavik.bluetooth.RadioProviderImpl;
import com.norlavik.library.model.DebugInfo;
import com.norlavik.service.MessageType;
import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocatorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendDebugInfoHandler extends BaseTask {
    
    private final static Logger logger = 
            LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    private final LocatorService locatorService;

    public SendDebugInfoHandler(Message message, 
            Worker worker,
            LocatorService locatorService) {
        super(message, worker);
        this.locatorService = locatorService;
    }

    @Override
    public Void execute() {
        UserSession session = worker.getClientFromMessage(message);

        if(session != null) {
            DebugInfo debugInfo = new DebugInfo();
            RadioProviderImpl provider = locatorService.getSensorManager();
            if (provider != null) {
                debugInfo.addData("radioProvider", provider.describe());
            }
            Bundle data = new Bundle();
            data.putParcelable("debugInfo", debugInfo);
            Message m = Message.obtain(null, MessageType.CLIENT_GET_DEBUGINFO.ordinal());
            m.setData(data);
            try {
                // The reply goes straight to replyTo rather than through the worker. A
                // RemoteException, for example from a client process that has died, is only logged
                // here.
                replyTo.send(m);
            } catch (RemoteException e) {
                logger.error("could not send debuginfo", e);
            }
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
