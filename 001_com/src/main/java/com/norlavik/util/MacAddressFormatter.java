/*
 * Formats the low 48 bits of a long as a colon-separated, lowercase MAC address, for example
 * 0x001234ABCDEF to 00:12:34:ab:cd:ef; MacAddressParser does the reverse.
 */
package com.norlavik.util;

public class MacAddressFormatter {

    public static java.lang.String format(final long bssidAsLong) {
        if ((bssidAsLong & 0xffff_0000_0000_0000L) != 0L) {
            throw new IllegalArgumentException("bssidAsLong (2most significant bytes have to be zero) " + bssidAsLong);
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Shifts by 40, 32 and so on down to 0 bits, so bytes come out most significant first;
            // values below 0x10 get a leading zero.
            final long b = ((bssidAsLong >>> (8 * (6 - i - 1))) & 0xff);
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Long.toHexString(b));
            if (i != 5) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
