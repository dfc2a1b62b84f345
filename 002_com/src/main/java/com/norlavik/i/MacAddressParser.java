package com.norlavik.i;

/**
 * Parses a colon-separated MAC address into a long.
 *
 */
public final class MacAddressParser {

    /**
     * Inverse of MacAddressFormatter.format: "aa:bb:cc:dd:ee:ff" gives 0xAABBCCDDEEFF. Fewer than
     * six groups throw ArrayIndexOutOfBoundsException, and extra groups are ignored.
     */
    public static long parse(String macAddress) {
        long bssid;
        long last = 0;

        String[] bssidBytes = macAddress.split(":");
        final int size = 6;
        for (int i = 0; i < size; i++) {
            long to_shift = Long.parseLong(bssidBytes[i], 16);//parse hex value
            last += to_shift << 8 * (size - i - 1);
        }
        bssid = last;
        return bssid;
    }

}
