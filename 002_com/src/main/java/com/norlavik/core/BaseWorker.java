/*
 * Gives subclasses one background HandlerThread, named after the concrete class, with a Handler
 * for posting work, plus a cache root for subdirectories. initialize must run before handler is
 * used, and destroy quits the thread and sets handler back to null.
 */
package com.norlavik.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseWorker {

	/**
	 * The anonymous class is declared here, so its enclosing class is BaseWorker, and every
	 * subclass logs under BaseWorker's name.
	 */
	protected static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	protected Handler handler;
	private HandlerThread handlerThread;
	protected File cacheDirectory;

	protected void initialize(File cacheDirectory) {

		this.cacheDirectory = cacheDirectory;
		if (cacheDirectory == null) {
			log.debug("cacheDirectory not initialized");
		}

		handlerThread = new HandlerThread(getClass().getName()
				+ "-HandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * With a null cacheDirectory the subfolder resolves against the working directory; returns
	 * null only when the directory is missing and mkdirs fails.
	 */
	protected File getCacheSubdirectory(String subfolder) {

		File dir = new File(cacheDirectory, subfolder);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				log.error("could not create directory at " + dir.getAbsolutePath());
				return null;
			}
		}
		return dir;
	}

	protected void destroy() {
		handlerThread.quit();
		handlerThread = null;
		handler = null;
	}
}
