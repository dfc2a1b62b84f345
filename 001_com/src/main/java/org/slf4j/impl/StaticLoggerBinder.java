package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * slf4j 1.7 looks this class up by name; it makes IndoorsLoggerFactory the factory behind
 * LoggerFactory.getLogger.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    // The slf4j API version this binding is built for; slf4j reads it reflectively.
    public static String REQUESTED_API_VERSION = "1.6.99";

    private final ILoggerFactory loggerFactory = new IndoorsLoggerFactory();

    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public String getLoggerFactoryClassStr() {
        return IndoorsLoggerFactory.class.getName();
    }
}
