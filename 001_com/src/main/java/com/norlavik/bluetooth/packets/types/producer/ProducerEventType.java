package com.norlavik.bluetooth.packets.types.producer;

/**
 * What a ProducerEvent reports.
 */
public enum ProducerEventType {
	SCAN_FINISHED, PRODUCER_ARRIVED, PRODUCER_LEFT
}
