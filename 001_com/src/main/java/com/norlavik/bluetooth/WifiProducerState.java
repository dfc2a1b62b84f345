/*
 * Plain data holder with public fields and no locking, except toString, which synchronizes on the
 * instance.
 */
package com.norlavik.bluetooth;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import com.norlavik.bluetooth.packets.BeaconEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;

/**
 * Holds the state of a wifi packet producer: the collected scan batches,
 * availability, source name, producer id, current priority and the newScan flag.
 */
public class WifiProducerState {

	public ArrayDeque<List<BeaconEvent>> scanBatches;

	public boolean available;
	public String sourceName;
	public long producerId;
	/**
	 * Starts at PRIORITY_OFF, while available starts false and producerId starts at 0.
	 */
	public ClaimPriority currentPriority = ClaimPriority.PRIORITY_OFF;

	public boolean newScan;

	public WifiProducerState() {
		scanBatches = new ArrayDeque<List<BeaconEvent>>();
		// Seeded with one empty batch, so toString reports hasWifiPacketsByScans=true before any
		// packet arrives.
		scanBatches.add(new ArrayList<BeaconEvent>());
		available = false;
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WifiPacketProducerState [hasWifiPacketsByScans=")
				.append(!scanBatches.isEmpty()).append(", isAvailable=")
				.append(available).append(", wifiSourceString=")
				.append(sourceName).append(", producerId=").append(producerId)
				.append(", currentPriority=").append(currentPriority)
				.append(", newScan=").append(newScan).append("]");
		return sb.toString();
	}
}
