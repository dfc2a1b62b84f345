/*
 * Forwards the whole message to the debug stream handler's handleCommand, which interprets its
 * contents. There is no session check here, so a message from any sender is passed on, and this
 * task sends no reply.
 */
package com.norlavik.service.handler;

import android.os.Message;

import com.norlavik.service.Worker;
import com.norlavik.service.handlers.DebugStreamHandler;

public class ProcessSettingsHandler extends BaseTask {
    
    private final DebugStreamHandler debugStreamHandler;

    public ProcessSettingsHandler(Message message, 
            Worker worker,
            DebugStreamHandler debugStreamHandler) {
        super(message, worker);
        this.debugStreamHandler = debugStreamHandler;
    }

    @Override
    public Void execute() {
        debugStreamHandler.handleCommand(message);
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
