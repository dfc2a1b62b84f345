package com.norlavik.bluetooth.packets;

import com.norlavik.model.Networktype;

/**
 * One sighting of a transmitter: a Wi-Fi access point (bssid and ssid) or an iBeacon (its id
 * "UUID.MAJOR.MINOR" as ssid).
 */
public class BeaconEvent extends Packet {
	public final String deviceId;
	public Networktype networkType;
	public String ssid;
	public long bssid;
	public int rssi;
	public int txPower;
	public int channel;

	public BeaconEvent(long producerId, String deviceId, Networktype networkType, long timestamp, long bssid, int rssi) {
		setProducerId(producerId);
		this.deviceId = deviceId;
		this.networkType = networkType;
		this.timestamp = timestamp;
		this.bssid = bssid;
		this.rssi = rssi;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * An iBeacon is known by its id, which travels as the ssid.
	 */
	public void setBeaconId(String beaconId) {
		this.ssid = beaconId;
	}
}
