package com.norlavik.events;

/**
 * A part of the event framework. An EventHandler consumes events through {@link #handle}.
 */
public interface EventHandler<T extends Timestamped, U extends Timestamped> {
	/**
	 * Handles the given event.
	 * 
	 * @param ev the event to handle
	 * @return whether the event was handled
	 */
	public boolean handle(T ev);
}
