/*
 * Registers a map directory named in the message with the sending client's session and with the
 * locator's cache manager. The session is looked up by replyTo, and without one nothing happens. A
 * "directory" extra that is missing, absent on disk or not a directory is logged and ignored. A
 * true "default" flag also makes it the session's current file.
 */
package com.norlavik.service.handler;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.service.UserSession;
import com.norlavik.service.Worker;
import com.norlavik.service.handlers.LocatorService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMapDirectoryHandler extends BaseTask {
    
    private final static Logger logger = 
            LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
    private final LocatorService locatorService;

    public AddMapDirectoryHandler(Message message, 
            Worker worker,
            LocatorService locatorService) {
        super(message, worker);
        this.locatorService = locatorService;
    }

    @Override
    public Void execute() {
        final UserSession session = worker.getClient(replyTo);
        if(session != null) {
            Bundle data = message.getData();
            
            File dir = (File) data.getSerializable("directory");
            // Bundle.getSerializable returns null when the key is absent, so a request without
            // "directory" stops here.
            if (dir == null) {
                logger.error("MSG_ADD_MAP_DIRECTORY: wrong parameters, include 'directory' and 'default'");
                return null;
            }
            
            if (!dir.exists() || !dir.isDirectory()) {
                logger.error("MSG_ADD_MAP_DIRECTORY: invalid directory");
                return null;
            } 
            if(data.getBoolean("default")) {
                session.currentFile = dir;
            }
            // The contains check keeps a directory from being added twice. Sending the same
            // directory again only updates currentFile and does not register it with the cache
            // manager a second time.
            if(!session.downloadedFiles.contains(dir)) {
                session.downloadedFiles.add(dir);
                locatorService.getCacheManager().addMapDirectory(dir.getPath());
            }
        }
        return null;
    }
    
    @Override
    public Object call() {
        return execute();
    }
}
