package com.norlavik.bluetooth.packets;

import com.norlavik.bluetooth.packets.types.producer.ProducerEventType;

/**
 * A change of a producer: it arrived, left or finished a scan.
 */
public class ProducerEvent extends Packet {
	public final ProducerEventType type;
	private String deviceId;

	public ProducerEvent(ProducerEventType type) {
		this.type = type;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * The BLE source's name for setDeviceId(String).
	 */
	public void setDeviceInfo(String deviceId) {
		setDeviceId(deviceId);
	}
}
