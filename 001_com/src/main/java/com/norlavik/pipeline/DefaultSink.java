package com.norlavik.pipeline;

import com.google.protobuf.CodedOutputStream;
import com.norlavik.events.Timestamped;
import com.norlavik.sensor.SensorReading;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Provider of the sensor stream. It keeps no samples for new connections. Each SensorReading goes
 * out as one length-delimited SensorSample message: 1 kind (enum, SensorKind ordinal + 1),
 * 2 timestamp (fixed64), 3 accuracy (int32), 4 device id (string), 5 values (repeated float).
 */
public class DefaultSink implements SampleProvider {

	@Override
	public Iterable<? extends Timestamped> samples() {
		return Collections.emptyList();
	}

	@Override
	public boolean canWrite(Timestamped sample, OutputStream out) throws IOException {
		if (!(sample instanceof SensorReading)) {
			return false;
		}
		SensorReading reading = (SensorReading) sample;
		int kind = reading.kind.ordinal() + 1;
		int size = CodedOutputStream.computeEnumSize(1, kind) + CodedOutputStream.computeFixed64Size(2, reading.timestamp)
				+ CodedOutputStream.computeInt32Size(3, reading.accuracy) + CodedOutputStream.computeStringSize(4, reading.deviceId)
				+ reading.values.length * CodedOutputStream.computeFloatSize(5, 0f);
		CodedOutputStream coded = CodedOutputStream.newInstance(out);
		coded.writeRawVarint32(size);
		coded.writeEnum(1, kind);
		coded.writeFixed64(2, reading.timestamp);
		coded.writeInt32(3, reading.accuracy);
		coded.writeString(4, reading.deviceId);
		for (float value : reading.values) {
			coded.writeFloat(5, value);
		}
		coded.flush();
		return true;
	}
}
