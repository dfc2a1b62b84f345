package com.norlavik.events;

/**
 * A part of the event framework. An event target registers event handlers and receives the events they broadcast.
 */
public interface EventTarget<T extends Timestamped, U extends Timestamped> {
	/**
	 * Registers the given handler for events of the given type.
	 * 
	 * @param observer The handler to register.
	 */
	public void attachTo(EventHandler<? extends T, U> observer, Class<? extends T> clazz);

	/**
	 * Removes the given handler.
	 * 
	 * @param observer The handler to remove.
	 */
	public void detachFrom(EventHandler<? extends T, U> observer);

	/**
	 * Receive an event broadcast by a handler.
	 * @param ev Event we want to process.
	 * @param previous the handler that broadcast the event.
	 */
	public void receive(U ev, EventHandler<? extends T, U> previous);
}
