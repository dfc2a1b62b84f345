package com.norlavik.radio;

import com.google.protobuf.GeneratedMessageLite;
import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.ProducerEvent;
import com.norlavik.events.Timestamped;
import com.norlavik.pipeline.SampleProvider;
import com.norlavik.radio.RadioMessages.Envelope;
import com.norlavik.radio.RadioMessages.MessageKind;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializes radio events for the out-of-band stream: a length-delimited Envelope, then the
 * length-delimited body: a Measurement (sequence = producer id, duration = bssid, address =
 * device id, label = ssid, level = tx power), a ScanEvent or a Subscription (id = producer id).
 */
public class PacketWriter implements SampleProvider {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	public List<? extends Timestamped> samples() {
		return Collections.emptyList();
	}

	/**
	 * Returns false without writing for unsupported types and for a ClaimEvent with producer
	 * id 0. True means a message went to the stream. IOException from the stream propagates.
	 */
	public boolean canWrite(Timestamped packet, OutputStream outputStream) throws IOException {
		Envelope.EnvelopeBuilder builder = Envelope.newBuilder();
		GeneratedMessageLite body;

		if (packet instanceof BeaconEvent) {
			builder.setKind(MessageKind.DATA);
			BeaconEvent e = (BeaconEvent) packet;
			RadioMessages.Measurement.MeasurementBuilder m = RadioMessages.Measurement.newBuilder().setTimestamp(e.timestamp)
					.setDuration(e.bssid).setRssi(e.rssi).setChannel(e.channel).setSequence(e.getProducerId()).setLevel(e.txPower)
					.setRadioType(RadioMessages.RadioType.valueOf(e.networkType.name()));
			if (e.ssid != null) {
				m.setLabel(e.ssid);
			}
			if (e.deviceId != null) {
				m.setAddress(e.deviceId);
			}
			body = m.build();
		} else if (packet instanceof ProducerEvent) {
			builder.setKind(MessageKind.META_DATA);
			ProducerEvent e = (ProducerEvent) packet;
			RadioMessages.ScanEvent.ScanEventBuilder m = RadioMessages.ScanEvent.newBuilder().setTimestamp(e.timestamp)
					.setEventType(RadioMessages.ScanEvent.ScanEventType.valueOf(e.type.name()));
			if (e.getDeviceId() != null) {
				m.setName(e.getDeviceId());
			}
			body = m.build();
		} else if (packet instanceof ClaimEvent) {
			if( ((ClaimEvent) packet).getProducerId() == 0) {
				return false;
			}
			builder.setKind(MessageKind.PRIORITY_META_DATA);
			body = RadioMessages.Subscription.newBuilder().setId(((ClaimEvent) packet).getProducerId())
					.setPriority(RadioMessages.Subscription.Priority.valueOf(((ClaimEvent) packet).getPriority().name())).build();
		} else {
			logger.warn("Can not send packet type. " + packet);
			return false;
		}
		Envelope message = builder.build();
		message.writeDelimitedTo(outputStream);
		body.writeDelimitedTo(outputStream);
		return true;
	}

}
