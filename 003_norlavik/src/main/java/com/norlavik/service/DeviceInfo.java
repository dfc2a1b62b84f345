/*
 * Builds a fixed device identifier from the Android manufacturer, device and model build fields,
 * plus a BLE variant prefixed with "ble-".
 */
package com.norlavik.service;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {

	private static final Logger log = LoggerFactory.getLogger(
			new Object() {
			}.getClass().getEnclosingClass());

	public static String getDeviceId() {

		return deviceId;


	}

	public static String getBleId() {
		return "ble-" + deviceId;

	}

	public final static String deviceId =  "android:" + Build.MANUFACTURER + "-" + Build.DEVICE + "-" + Build.MODEL ;
}
