package com.norlavik.util;

/**
 * The runtime this code runs on; on Android the VM calls itself Dalvik (ART too).
 */
public enum Platform {
    INSTANCE;

    public final boolean isAndroid = "Dalvik".equals(System.getProperty("java.vm.name"));
}
