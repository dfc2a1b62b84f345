package com.norlavik.model;

/**
 * Radio technology a measurement was taken with.
 */
public enum Networktype {
	WLAN, BLUETOOTH_LE, IBEACON
}
