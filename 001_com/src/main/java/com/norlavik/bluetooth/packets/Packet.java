package com.norlavik.bluetooth.packets;

import com.norlavik.events.Timestamped;

/**
 * Base of the events a producer sends to the ClaimManager's hub: each carries the id of the
 * producer that sent it, which RadioProviderImpl maps to its receiver.
 */
public abstract class Packet implements Timestamped {
	/**
	 * Milliseconds; creation time unless the event is given its own.
	 */
	public long timestamp = System.currentTimeMillis();
	private long producerId;

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public long getProducerId() {
		return producerId;
	}

	public void setProducerId(long producerId) {
		this.producerId = producerId;
	}

	/**
	 * The BLE source's name for setProducerId: its device id is its producer id.
	 */
	public void setDeviceId(long producerId) {
		setProducerId(producerId);
	}
}
