package com.norlavik.pipeline;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.norlavik.events.EventHandler;
import com.norlavik.events.EventTarget;
import com.norlavik.events.Timestamped;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BaseNode class is responsible for attaching to and detaching from 
 * EventTargets, and for the calls of their receive() methods.
 */
public abstract class BaseNode<T extends Timestamped, U extends Timestamped> implements EventHandler<T, U> {

	/**
	 * Copy-on-write means emit iterates a snapshot, so listeners can detach during onEmit without
	 * an exception.
	 */
	protected CopyOnWriteArrayList<EventTarget<? super T, U>> listeners;
	
	public BaseNode() {
		listeners = Lists.newCopyOnWriteArrayList();
	}

	public void attach(EventTarget<? super T, U> parent, Class<T> type) {
		Preconditions.checkArgument(parent != null, "Argument parent must not be null");
		// The parent records the route before this node starts emitting to it.
		parent.attachTo(this, type);
		listeners.add(parent);
	}

	public void detach(EventTarget<? super T, U> parent) {
		listeners.remove(parent);
		parent.detachFrom(this);
	}
	
	public void detachAll() {
		// Each listener drops its route to this node before the list is cleared.
		for(EventTarget<? super T, U> listener : listeners) {
			listener.detachFrom(this);
		}
		listeners.clear();
	}

	/**
	 * Notification to registered node consumer methods about the emission of
	 * a sample.
	 * @param object emitted Sample
	 */
	protected void emit(U object) {
		for(EventTarget<? super T, U> listener : listeners) {
			listener.receive(object, this);
		}
	}

}
