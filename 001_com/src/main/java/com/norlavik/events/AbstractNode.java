package com.norlavik.events;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A part of the event framework. This datatype keeps the children of a node in an event tree and broadcasts events
 * to them.
 */
public abstract class AbstractNode<T extends Timestamped, U extends Timestamped> implements EventHandler<T, U> {
	/**
	 * The copy-on-write list lets children be added or removed during a broadcast. A running
	 * broadcast keeps iterating its snapshot.
	 */
	protected CopyOnWriteArrayList<EventTarget<? super T, U>> children = Lists.newCopyOnWriteArrayList();

	/**
	 * Attaches a child to the current node. All events will be broadcast to that child from now on.
	 * 
	 * @param child The child node we want to attach to.
	 */
	public void addChild(EventTarget<? super T, U> child, Class<T> clazz) {
		Preconditions.checkArgument(child != null, "Argument parent must not be null");
		// The child registers this node before joining the list. If attachTo throws, the child is
		// not added.
		child.attachTo(this, clazz);
		children.add(child);
	}

	/**
	 * Removes a child from the current node. It won't receive any future broadcasts.
	 * 
	 * @param child The child node we want to remove from the list of children.
	 */
	public void removeChild(EventTarget<? super T, U> child) {
		// The child leaves the list first, so it gets no further broadcasts once detachFrom runs.
		children.remove(child);
		child.detachFrom(this);
	}

	/**
	 * Detaches all children from this node. Further broadcast will not call any child.
	 */
	public void detachAll() {
		// Each child is detached from this node before the list is cleared.
		for (EventTarget<? super T, U> t : children) {
			t.detachFrom(this);
		}
		children.clear();
	}

	/**
	 * Broadcasts an event to all children of the node.
	 */
	protected void broadcast(U ev) {
		for (EventTarget<? super T, U> g : children) {
			// This node is passed as the sender, so the child's interceptors see where the event
			// came from.
			g.receive(ev, this);
		}
	}
}
