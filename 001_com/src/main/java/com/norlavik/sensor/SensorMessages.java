package com.norlavik.sensor;

/**
 * Names of the sensor sample messages.
 */
public final class SensorMessages {
	private SensorMessages() {
	}

	public static final class SensorSample {
		private SensorSample() {
		}

		public enum SensorKind {
			ACCELEROMETER, GYROSCOPE, MAGNETIC_FIELD, TYPE_PRESSURE
		}
	}
}
