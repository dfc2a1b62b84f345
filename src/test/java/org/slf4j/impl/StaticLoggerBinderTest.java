package org.slf4j.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class StaticLoggerBinderTest {

    @Test
    public void slf4jHandsLoggingToIndoorsLoggerFactory() {
        // Without the binder slf4j falls back to its no-operation factory.
        assertTrue(LoggerFactory.getILoggerFactory() instanceof IndoorsLoggerFactory);
    }
}
