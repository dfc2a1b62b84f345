/*
 * Parses a fixed-layout advertisement byte array into an IBeacon record of UUID string, major,
 * minor and transmit power, and returns null when a fixed four-byte prefix does not match.
 */
package com.norlavik.bluetooth;

import java.util.Arrays;
import java.util.UUID;

public class IBeaconParser {
	static class IBeacon {
		String uuid;
		int major;
		int minor;
		int txPower;
	}

	private static final byte prefix[] = new byte[] { 0x4c, 0x00, 0x02, 0x15 };

	private static int offset = 5;
	public static IBeacon parse(byte data[]) {
		// Bytes 5 to 8 must equal prefix; the end index 9 equals offset+4 only while offset is 5.
		if(!Arrays.equals(Arrays.copyOfRange(data, offset, 9), prefix)) {
			return null;
		}

		IBeacon iBeacon = new IBeacon();
		long mostSigBits = com.google.common.primitives.Longs.fromByteArray(Arrays.copyOfRange(data, offset+4, offset+12));
		long leastSigBits = com.google.common.primitives.Longs.fromByteArray(Arrays.copyOfRange(data, offset+12, offset+20));
		iBeacon.uuid = new UUID(mostSigBits, leastSigBits).toString();
		int major = com.google.common.primitives.Shorts.fromByteArray(Arrays.copyOfRange(data, offset+20, offset+22));
		// Shorts are signed, so adding 65536 gives the unsigned 0..65535 value: bytes FF FE read
		// as -2, then become 65534.
		if(major < 0) {
			major += 65536;
		}
		iBeacon.major = major;
		int minor = com.google.common.primitives.Shorts.fromByteArray(Arrays.copyOfRange(data, offset+22, offset+24));
		if(minor < 0) {
			minor += 65536;
		}
		iBeacon.minor = minor;
		// txPower keeps the byte's sign, and this direct index throws unless data holds at least
		// 30 bytes.
		iBeacon.txPower = data[offset+24];
		return iBeacon;
	}
}
