/*
 * Generic register/unregister pair for an event and its claim pipeline; register returns an event
 * of the same type.
 */
package com.norlavik.bluetooth;

import com.norlavik.events.EventHandler;
import com.norlavik.events.Timestamped;

public interface ClaimHandler<T extends Timestamped, U extends Timestamped> {
	U register(U event,
		EventHandler<? extends T, U> claimPipeline);
	void unregister(U event,
		EventHandler<? extends T, U> claimPipeline);
}
