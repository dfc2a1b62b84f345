/*
 * Parses a colon-separated hex MAC address into a long, most significant byte first, for example
 * 00:12:34:ab:cd:ef to 0x001234ABCDEF.
 */
package com.norlavik.util;

public final class MacAddressParser {

    public static long parse(final String macAddress) {
        long bssid = 0;
        // Only the first six parts are read; fewer parts throw ArrayIndexOutOfBoundsException, and
        // non-hex parts throw NumberFormatException.
        final String[] parts = macAddress.split(":");
        for (int i = 0; i < 6; i++) {
            final long ebyte = Long.parseLong(parts[i], 16);
            // the first part is the most significant byte
            final long composer = ebyte << (8 * (6 - i - 1));
            bssid += composer;
        }
        return bssid;
    }

}
