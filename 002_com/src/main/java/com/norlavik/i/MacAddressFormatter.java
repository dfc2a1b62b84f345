package com.norlavik.i;

/**
 * Formats a BSSID given as long into a colon-separated MAC address string.
 *
 */
public class MacAddressFormatter {

    public static String format(long bssid) {
        // Only the low 48 bits may be set, e.g. 0x0000AABBCCDDEEFF.
        if ((bssid & 0xFFFF000000000000L) != 0) {
            throw new IllegalArgumentException(
                    "bssidAsLong (2most significant bytes have to be zero) " + bssid);
        }
        StringBuilder result = new StringBuilder();
        //the most significant byte comes first in the string
        final int size = 6;
        for (int i = 0; i < size; i++) {
            // Byte i comes from bits 8*(5-i), so i=0 reads bits 40–47. Values below 16 get a
            // leading zero, e.g. 0x0a gives "0a". Hex is lowercase.
            long v = bssid >>> 8 * (size - i - 1) & 0xFF;
            if (v < 16) {
                result.append('0');
            }
            result.append(Long.toHexString(v));
            if (i != size - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }
}
