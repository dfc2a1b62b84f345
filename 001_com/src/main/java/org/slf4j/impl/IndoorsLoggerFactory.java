/*
 * Hands out SLF4J loggers, one cached IndoorsLogger per name, running a one-time native and Log
 * setup before each request is served.
 */
package org.slf4j.impl;

import com.norlavik.core.NativeLoader;
import com.norlavik.locator.Log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class IndoorsLoggerFactory implements ILoggerFactory {
    private static IndoorsLoggerFactory instance;
    private Map<String, IndoorsLogger> loggerMap = new HashMap<String, IndoorsLogger>();

    /**
     * The class-level lock and null check make the setup run at most once across threads.
     */
    private static synchronized void init() {
        if (instance == null) {
            instance = new IndoorsLoggerFactory();
            NativeLoader.load();
            Log.init();
        }
    }

    @Override
    public Logger getLogger(String name) {
        init();

        // Locking the map keeps check and insert atomic, so concurrent callers asking for one name
        // share a single logger.
        synchronized (loggerMap) {
            if (!loggerMap.containsKey(name)) {
                loggerMap.put(name, new IndoorsLogger(name));
            }

            return loggerMap.get(name);
        }
    }
}
