package com.norlavik.radio;

import java.util.Arrays;
import java.util.UUID;

public class BeaconParser {

	private static final byte[] IBEACON_PREFIX = { 0x4c, 0x0, 0x2, 0x15 };
	private static int offset = 5;

	static class IBeacon {
		String uuid;
		int major;
		int minor;
		int txPower;
	}

	/**
	 * Parses an iBeacon from a scan record; returns null if the record is not an iBeacon.
	 */
	public static IBeacon parse(byte[] scanRecord) {

		// a record too short to hold all iBeacon fields cannot be an iBeacon
		if (scanRecord == null || scanRecord.length < offset + 25) {
			return null;
		}

		// check for ibeacon-prefix: 0x4c, 0x0, 0x2, 0x15 (starting at offset 5)
		byte[] prefix = Arrays.copyOfRange(scanRecord, offset, 9);
		if (!Arrays.equals(prefix, IBEACON_PREFIX)) {
			return null;
		}

		IBeacon iBeacon = new IBeacon();

		// The 16 UUID bytes follow the 4-byte prefix and are read as two 8-byte halves.
		byte[] uuidMsb = Arrays.copyOfRange(scanRecord, offset + 4, offset + 12);
		byte[] uuidLsb = Arrays.copyOfRange(scanRecord, offset + 12, offset + 20);
		long most = com.google.common.primitives.Longs.fromByteArray(uuidMsb);
		long least = com.google.common.primitives.Longs.fromByteArray(uuidLsb);
		UUID uuid = new UUID(most, least);
		iBeacon.uuid = uuid.toString();

		{
			byte[] major = Arrays.copyOfRange(scanRecord, offset + 20, offset + 22);
			int majorInt = com.google.common.primitives.Shorts.fromByteArray(major);		
			// A negative result is moved into 0..65535, e.g. -1 becomes 65535.
			if (majorInt < 0)
				majorInt += 0x10000;
			iBeacon.major = majorInt;
		}
		{
			byte[] minor = Arrays.copyOfRange(scanRecord, offset + 22, offset + 24);
			int minorInt = com.google.common.primitives.Shorts.fromByteArray(minor);		
			if (minorInt < 0)
				minorInt += 0x10000;
			iBeacon.minor = minorInt;
		}

		// A signed byte, e.g. 0xC5 gives -59. Index offset + 24 = 29 exists because the length
		// check requires at least 30 bytes.
		iBeacon.txPower = scanRecord[offset + 24];

		return iBeacon;
	}
}
