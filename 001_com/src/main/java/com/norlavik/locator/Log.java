/*
 * Passes logging setup and log messages to native code through static methods. The setup methods
 * cover init, output to stderr, thresholds, the log directory and the verbose level, and the
 * message methods cover debug, info, warning and error.
 */
package com.norlavik.locator;

public class Log {
  private long cPtr;
  protected boolean swigCMemOwn;

  protected Log(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Log obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Log(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Log) {
      return ((Log) obj).cPtr == this.cPtr;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return (int) cPtr;
  }

  public static void init() {
    indoorslocatorJNI.Log_init();
  }

  public static void setLogToStdErr(boolean value) {
    indoorslocatorJNI.Log_setLogToStdErr(value);
  }

  /**
   * Levels are Java longs passed unchanged; their range is not checked on the Java side.
   */
  public static void setStdErrThreshold(long level) {
    indoorslocatorJNI.Log_setStdErrThreshold(level);
  }

  public static void setMinLogLevel(long level) {
    indoorslocatorJNI.Log_setMinLogLevel(level);
  }

  public static void setLogDir(String dir) {
    indoorslocatorJNI.Log_setLogDir(dir);
  }

  public static void setVerboseLevel(long vlog) {
    indoorslocatorJNI.Log_setVerboseLevel(vlog);
  }

  public static void debug(String file, String function, int line, String message) {
    // The caller supplies the file, function and line; nothing is filled in from the Java stack,
    // so wrong values produce wrong locations in the log.
    indoorslocatorJNI.Log_debug(file, function, line, message);
  }

  public static void info(String file, String function, int line, String message) {
    indoorslocatorJNI.Log_info(file, function, line, message);
  }

  public static void warning(String file, String function, int line, String message) {
    indoorslocatorJNI.Log_warning(file, function, line, message);
  }

  public static void error(String file, String function, int line, String message) {
    indoorslocatorJNI.Log_error(file, function, line, message);
  }

  public Log() {
    // Every logging method is static, so this owned native instance is not needed in order to log.
    this(indoorslocatorJNI.new_Log(), true);
  }

}
