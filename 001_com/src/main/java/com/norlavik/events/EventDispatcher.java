package com.norlavik.events;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.norlavik.bluetooth.ClaimHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A part of the event framework. Events handled here are dispatched to all handlers registered for a matching type.
 * Events received from other handlers pass through the interceptors and are then broadcast to the children of this
 * node.
 */
public class EventDispatcher<T extends Timestamped, U extends Timestamped> extends AbstractNode<T, U> implements
		EventTarget<T, U> {
	private static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

	/**
	 * handle() and detachFrom() lock on this map while they use it.
	 */
	private ListMultimap<Class<? extends T>, EventHandler<? extends T, U>> handlersByType = Multimaps.synchronizedListMultimap(ArrayListMultimap.create());

	/**
	 * List of interceptors, passes an event through each interceptor until the first interceptor returns null. Each
	 * interceptor is notified again after the event has been broadcast.
	 */
	private List<ClaimHandler<T, U>> interceptors = new CopyOnWriteArrayList<ClaimHandler<T, U>>();

	/**
	 * Returns the live list. Changes apply from the next receive() on, and the copy-on-write list
	 * tolerates changes during iteration.
	 */
	public ListMultimap<Class<? extends T>, EventHandler<? extends T, U>> getHandlers() {
		return handlersByType;
	}

	public List<ClaimHandler<T, U>> getInterceptors() {
		return interceptors;
	}

	/**
	 * Every handler whose registered type matches the event is called, so one event can reach
	 * several handlers. Returns false if none matched.
	 */
	@Override
	public boolean handle(T event) {
		boolean handled = false;
		synchronized (handlersByType) {
			@SuppressWarnings("unchecked")
			Collection<Map.Entry<Class<? extends T>, EventHandler<? extends T, U>>> handlers = handlersByType.entries();
			for (Map.Entry<Class<? extends T>, EventHandler<? extends T, U>> e : handlers) {
				Class<? extends T> clazz = e.getKey();
				// isInstance also matches subclasses, so a handler registered for a supertype
				// receives subtype events.
				if (clazz.isInstance(event)) {
					@SuppressWarnings("unchecked") // Casting to unknown type is not allowed by default.
					EventHandler<T, U> handler = (EventHandler<T, U>) e.getValue();
					handler.handle(clazz.cast(event));
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	public void receive(U event, EventHandler<? extends T, U> visitor) {
		// Each interceptor may replace the event, and the next one sees the replacement. A null
		// result stops the chain, and the unregister pass below is skipped.
		for (ClaimHandler<T, U> interceptor : interceptors) {
			event = interceptor.register(event, visitor);
			if (event == null) { // vote by interceptor to prevent broadcast
				return;
			}
		}

		super.broadcast(event);

		// Interceptors are notified in the same order with the final event, after all children
		// have received it.
		for (ClaimHandler<T, U> interceptor : interceptors) {
			interceptor.unregister(event, visitor);
		}
	}

	@Override
	public void attachTo(EventHandler<? extends T, U> handler, Class<? extends T> clazz) {
		handlersByType.put(clazz, handler);
	}

	@Override
	public void detachFrom(EventHandler<? extends T, U> handler) {
		synchronized (handlersByType) {
			// Removes every entry that maps to this handler, under any type.
			while (handlersByType.values().remove(handler)) {}
		}
	}
}
