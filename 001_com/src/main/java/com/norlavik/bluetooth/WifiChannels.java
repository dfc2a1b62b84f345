package com.norlavik.bluetooth;

/**
 * Wi-Fi channel numbers.
 */
public final class WifiChannels {
	private WifiChannels() {
	}

	/**
	 * The channel of a centre frequency in MHz (2.4, 5 and 6 GHz bands), 0 for any other.
	 */
	public static int fromFrequency(int mhz) {
		if (mhz == 2484) {
			return 14;
		} else if (mhz >= 2412 && mhz < 2484) {
			return (mhz - 2407) / 5;
		} else if (mhz >= 5000 && mhz < 5925) {
			return (mhz - 5000) / 5;
		} else if (mhz > 5950 && mhz <= 7115) {
			return (mhz - 5950) / 5;
		}
		return 0;
	}
}
