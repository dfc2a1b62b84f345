package com.norlavik.bluetooth.packets.types.claim;

/**
 * Scan priority, strongest first. The level is the priority's wire number (as in
 * radio.RadioMessages.Subscription.Priority): 1 HIGH to 5 OFF.
 */
public enum ClaimPriority {
	PRIORITY_HIGH, PRIORITY_NORMAL, PRIORITY_BACKGROUND, PRIORITY_OPPORTUNISTIC, PRIORITY_OFF;

	public int getLevel() {
		return ordinal() + 1;
	}

	public int getValue() {
		return getLevel();
	}
}
