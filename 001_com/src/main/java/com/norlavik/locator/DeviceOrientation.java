/*
 * Maps native device orientation codes to Java constants, each carrying an explicit value from -1
 * to 3.
 */
package com.norlavik.locator;

public
enum
DeviceOrientation
{
	UNKNOWN(-1),
	PORTRAIT(0),
	LANDSCAPE_RIGHT(1),
	UPSIDE_DOWN(2),
	LANDSCAPE_LEFT(3)
	;

	public final int swigValue() {
		return swigValue;
	}

	public static DeviceOrientation swigToEnum(int swigValue) {
		DeviceOrientation[] swigValues = DeviceOrientation.class.getEnumConstants();
		// The fast path treats the value as an array index. For 0 the entry at index 0 is UNKNOWN
		// with value -1, so it falls through to the scan, which finds PORTRAIT. A value such as 7
		// ends in the exception.
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (DeviceOrientation swigEnum : swigValues)
			if (swigEnum.swigValue == swigValue)
				return swigEnum;
		throw new IllegalArgumentException("No enum " + DeviceOrientation.class + " with value " + swigValue);
	}

	private final int swigValue;

	private DeviceOrientation(int swigValue) {
		this.swigValue = swigValue;
		// Records one past each constant's value, leaving 4 after LANDSCAPE_LEFT.
		DeviceOrientationCounter.nextOrdinal = swigValue+1;
	}

	private static class DeviceOrientationCounter {
		private static int nextOrdinal = 0;
	}
}
