package com.norlavik.sensor;

import com.norlavik.events.Timestamped;

/**
 * One sample of a device sensor, as SensorDataSource hands it on.
 */
public class SensorReading implements Timestamped {
	/**
	 * The sensor's own nanosecond time.
	 */
	public final long timestamp;
	public final int accuracy;
	public final String deviceId;
	public final float[] values;
	public final SensorMessages.SensorSample.SensorKind kind;

	public SensorReading(long timestamp, int accuracy, String deviceId, float[] values, SensorMessages.SensorSample.SensorKind kind) {
		this.timestamp = timestamp;
		this.accuracy = accuracy;
		this.deviceId = deviceId;
		this.values = values;
		this.kind = kind;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}
}
