package com.norlavik.device;

import com.norlavik.util.DeviceIdProvider;

/**
 * The device id the REST requests send (header x-indoors-uid): the one the native core gets.
 */
public enum DeviceInfo {
    INSTANCE;

    public final long uid = DeviceIdProvider.INSTANCE.id;
}
