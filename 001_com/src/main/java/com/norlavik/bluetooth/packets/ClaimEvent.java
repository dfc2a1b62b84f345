package com.norlavik.bluetooth.packets;

import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;

/**
 * A priority: asked of a producer by the ClaimManager, or confirmed by the producer once it runs
 * at it.
 */
public class ClaimEvent extends Packet {
	private final ClaimPriority priority;

	public ClaimEvent(ClaimPriority priority) {
		this.priority = priority;
	}

	public ClaimPriority getPriority() {
		return priority;
	}
}
