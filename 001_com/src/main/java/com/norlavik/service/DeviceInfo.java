/*
 * Builds one device id string from the manufacturer, device and model at class load, and offers it
 * bare or with a "ble-" prefix.
 */
package com.norlavik.service;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {
    
    private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
    public static final String deviceId;
    static {
        deviceId = "android:" + Build.MANUFACTURER + "-" + Build.DEVICE + "-" + Build.MODEL;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getBleDeviceId() {
        return "ble-" + deviceId;
    }

}
