package com.norlavik.radio;

import com.norlavik.data.PacketSerializer;
import com.norlavik.pipeline.Sample;
import com.norlavik.radio.packet.DataPacket;
import com.norlavik.radio.packet.PriorityPacket;
import com.norlavik.radio.packet.ProducerEventPacket;
import com.norlavik.radio.packet.protocol.MessageType;
import com.norlavik.radio.packet.protocol.RadioMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializes Sample packets as RadioMessage protocol messages for a PacketSerializer stream.
 */
public class PacketWriter implements PacketSerializer {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

	public List<? extends Sample> getPackets() {
		return ScanManager.INSTANCE.getPackets();
	}

	/**
	 * Returns false without writing for unsupported types and for a PriorityPacket with producer
	 * id 0. True means a message went to the stream. IOException from the stream propagates.
	 */
	public boolean writePacket(Sample packet, OutputStream outputStream) throws IOException {
		RadioMessage.Builder builder = RadioMessage.newBuilder();

		if (packet instanceof DataPacket) {
			builder.setType(MessageType.DATA);
		} else if (packet instanceof ProducerEventPacket) {
			builder.setType(MessageType.META_DATA);
		} else if (packet instanceof PriorityPacket) {
			if( ((PriorityPacket) packet).getProducerId() == 0) {
				return false;
			}
			builder.setType(MessageType.PRIORITY_META_DATA);
		} else {
			logger.warn("Can not send packet type. " + packet);
			return false;
		}
		RadioMessage message = builder.build();
		message.writeTo(outputStream);
		return true;
	}

}
