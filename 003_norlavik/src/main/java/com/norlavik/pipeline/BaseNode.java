package com.norlavik.pipeline;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BaseNode class is responsible for attaching to and detaching from 
 * NodeListeners, and for the calls of their onEmit() methods.
 */
public abstract class BaseNode<T extends Sample, U extends Sample> implements Node<T, U> {

	/**
	 * Copy-on-write means emit iterates a snapshot, so listeners can detach during onEmit without
	 * an exception.
	 */
	protected CopyOnWriteArrayList<NodeListener<? super T, U>> listeners;
	
	public BaseNode() {
		listeners = Lists.newCopyOnWriteArrayList();
	}

	public void attach(NodeListener<? super T, U> parent, Class<T> type) {
		Preconditions.checkArgument(parent != null, "Argument parent must not be null");
		// The parent records the route before this node starts emitting to it.
		parent.attach(this, type);
		listeners.add(parent);
	}

	public void detach(NodeListener<? super T, U> parent) {
		listeners.remove(parent);
		parent.detach(this);
	}
	
	public void detachAll() {
		// Each listener drops its route to this node before the list is cleared.
		for(NodeListener<? super T, U> listener : listeners) {
			listener.detach(this);
		}
		listeners.clear();
	}

	/**
	 * Notification to registered node consumer methods about the emission of
	 * a sample.
	 * @param object emitted Sample
	 */
	protected void emit(U object) {
		for(NodeListener<? super T, U> listener : listeners) {
			listener.onEmit(object, this);
		}
	}

}
