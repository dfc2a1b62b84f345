package com.norlavik.service.handlers;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for handlers that run work on their own Android HandlerThread, whose looper backs the
 * handler subclasses post to. initialize must run before any post. release quits the thread and
 * nulls the handler, so posting afterwards fails.
 */
public abstract class ThreadedHandler {
    protected static final Logger logger = LoggerFactory.getLogger(ThreadedHandler.class);
    private HandlerThread handlerThread;
    protected Handler handler;
    protected File cacheDirectory;

    protected void initialize(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        if (this.cacheDirectory == null)
            logger.debug("cacheDirectory not initialized");
        handlerThread = new HandlerThread(this.getClass().getName()+"-HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns null when the directory is missing and cannot be created. With a null
     * cacheDirectory, the name resolves relative to the working directory.
     */
    protected File ensureDirectory(String name) {
        File directory = new File(cacheDirectory, name);
        if (!directory.exists() && !directory.mkdirs()) {
            logger.error("could not create directory at " + directory.getAbsolutePath());
            return null;
        }
        return directory;
    }

    protected void release() {
        handlerThread.quit();
        handlerThread = null;
        handler = null;
    }
}
