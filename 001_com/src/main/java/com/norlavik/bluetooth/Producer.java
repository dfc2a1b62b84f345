package com.norlavik.bluetooth;

import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.events.EventHandler;
import com.norlavik.events.Timestamped;

/**
 * A radio source run by the ClaimManager: it sends its events to one output and runs at the
 * priority of the claims it is given.
 */
public interface Producer {
	/**
	 * Makes the handler the output of this producer's events of the given type.
	 */
	void register(EventHandler<? extends Timestamped, ClaimEvent> output, Class<? extends Timestamped> type);

	void unregister(EventHandler<? extends Timestamped, ClaimEvent> output);

	/**
	 * Asks the producer to run at the claim's priority; it confirms with a ClaimEvent to its
	 * output once it does.
	 */
	void onClaim(ClaimEvent claim, EventHandler<? extends Timestamped, ClaimEvent> claimPipeline);
}
