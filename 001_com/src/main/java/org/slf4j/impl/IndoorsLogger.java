package org.slf4j.impl;

import com.norlavik.locator.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * slf4j logger that hands every message to the native log, under the logger's name as the file.
 * The native log has four levels; trace goes out as debug, and the native side filters by level.
 */
public class IndoorsLogger extends MarkerIgnoringBase {
    private static final long serialVersionUID = 1L;
    private static final int DEBUG = 0, INFO = 1, WARNING = 2, ERROR = 3;

    IndoorsLogger(String name) {
        this.name = name;
    }

    private void log(int level, FormattingTuple tuple) {
        log(level, tuple.getMessage(), tuple.getThrowable());
    }

    private void log(int level, String msg, Throwable t) {
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            msg = msg + "\n" + trace;
        }
        switch (level) {
            case DEBUG:
                Log.debug(name, "", 0, msg);
                break;
            case INFO:
                Log.info(name, "", 0, msg);
                break;
            case WARNING:
                Log.warning(name, "", 0, msg);
                break;
            default:
                Log.error(name, "", 0, msg);
        }
    }

    public boolean isTraceEnabled() { return true; }
    public void trace(String msg) { log(DEBUG, msg, null); }
    public void trace(String format, Object arg) { log(DEBUG, MessageFormatter.format(format, arg)); }
    public void trace(String format, Object arg1, Object arg2) { log(DEBUG, MessageFormatter.format(format, arg1, arg2)); }
    public void trace(String format, Object... args) { log(DEBUG, MessageFormatter.arrayFormat(format, args)); }
    public void trace(String msg, Throwable t) { log(DEBUG, msg, t); }

    public boolean isDebugEnabled() { return true; }
    public void debug(String msg) { log(DEBUG, msg, null); }
    public void debug(String format, Object arg) { log(DEBUG, MessageFormatter.format(format, arg)); }
    public void debug(String format, Object arg1, Object arg2) { log(DEBUG, MessageFormatter.format(format, arg1, arg2)); }
    public void debug(String format, Object... args) { log(DEBUG, MessageFormatter.arrayFormat(format, args)); }
    public void debug(String msg, Throwable t) { log(DEBUG, msg, t); }

    public boolean isInfoEnabled() { return true; }
    public void info(String msg) { log(INFO, msg, null); }
    public void info(String format, Object arg) { log(INFO, MessageFormatter.format(format, arg)); }
    public void info(String format, Object arg1, Object arg2) { log(INFO, MessageFormatter.format(format, arg1, arg2)); }
    public void info(String format, Object... args) { log(INFO, MessageFormatter.arrayFormat(format, args)); }
    public void info(String msg, Throwable t) { log(INFO, msg, t); }

    public boolean isWarnEnabled() { return true; }
    public void warn(String msg) { log(WARNING, msg, null); }
    public void warn(String format, Object arg) { log(WARNING, MessageFormatter.format(format, arg)); }
    public void warn(String format, Object arg1, Object arg2) { log(WARNING, MessageFormatter.format(format, arg1, arg2)); }
    public void warn(String format, Object... args) { log(WARNING, MessageFormatter.arrayFormat(format, args)); }
    public void warn(String msg, Throwable t) { log(WARNING, msg, t); }

    public boolean isErrorEnabled() { return true; }
    public void error(String msg) { log(ERROR, msg, null); }
    public void error(String format, Object arg) { log(ERROR, MessageFormatter.format(format, arg)); }
    public void error(String format, Object arg1, Object arg2) { log(ERROR, MessageFormatter.format(format, arg1, arg2)); }
    public void error(String format, Object... args) { log(ERROR, MessageFormatter.arrayFormat(format, args)); }
    public void error(String msg, Throwable t) { log(ERROR, msg, t); }
}
