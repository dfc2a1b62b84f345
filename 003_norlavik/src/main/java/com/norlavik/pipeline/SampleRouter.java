package com.norlavik.pipeline;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.norlavik.bluetooth.ClaimHandler;
import com.norlavik.events.EventHandler;
import com.norlavik.events.EventTarget;
import com.norlavik.events.Timestamped;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

/**
 * Each Sample router has an arbitrary number of routes. Each route directs a 
 * specific type of Sample to a specific Node.
 *
 * @param <T> Data type to accept
 * @param <U> Data type to emit
 */
public class SampleRouter<T extends Timestamped, U extends Timestamped> extends BaseNode<T, U> 
		implements EventTarget<T, U> {

	static {
		LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());
	}

	private ListMultimap<Class<? extends T>, EventHandler<? extends T, U>> routes;

	private List<ClaimHandler<T, U>> interceptors = new CopyOnWriteArrayList<ClaimHandler<T, U>>();

	/**
	 * Constructor.
	 */
	public SampleRouter() {
		routes = Multimaps.synchronizedListMultimap(ArrayListMultimap.<Class<? extends T>, EventHandler<? extends T, U>>create());

	}
	
	/**
	 * Provides access to the map between classes and Nodes.
	 * @return the routes of the Sample router
	 */
	public ListMultimap<Class<? extends T>, EventHandler<? extends T, U>> routes() {
		return routes;
	}
	
	/**
	 * Provides access to the list of interceptors.
	 * @return the interceptors of the Sample router
	 */
	public List<ClaimHandler<T, U>> interceptors() {
		return interceptors;
	}
	
	/**
	 * Provides transmission of the accepted sample to the registered routing Nodes
	 * whose type matches the sample.
	 * @param object the sample to accept
	 * @return true if at least one route was found
	 */
	@Override
	public boolean handle(T object) {
		boolean flag = false;
		synchronized (routes) {
			// Every route whose class matches is used, including superclasses and interfaces, so
			// one sample can reach several nodes.
			for(Map.Entry<Class<? extends T>, EventHandler<? extends T, U>> e : routes.entries()) {
				final Class<? extends T> c = e.getKey();
				if (c.isInstance(object)) {
					@SuppressWarnings("unchecked")
					final EventHandler<T, U> n = (EventHandler<T, U>) e.getValue();
					n.handle(c.cast(object));
					flag = true;
				}
			}
		}
		return flag;
		
	}
	
	/**
	 * Provides notification about the emission of new samples.
	 * @param obj the emitted sample
	 * @param sender the source node of the emission
	 */
	@Override
	public void receive(U obj, EventHandler<? extends T, U> sender) {
		// Interceptors run in list order, each seeing the previous result. Returning null drops
		// the sample: no emit and no unregister.
		for(ClaimHandler<T, U> inter : interceptors) {
			obj = inter.register(obj, sender);
			if(obj == null) {
				return;
			}
		}
		super.emit(obj);
		// unregister receives the object as it was emitted, after all interceptors.
		for(ClaimHandler<T, U> inter : interceptors) {
			inter.unregister(obj, sender);
		}
	}

	/**
	 * Attaches the given node to the specified data class type.
	 * @param parent the node to be attached with the data type
	 * @param type the data class type to attach to the given node
	 */
	@Override
	public void attachTo(EventHandler<? extends T, U> parent, Class<? extends T> type) {
		routes.put(type, parent);
	}

	/**
	 * Detaches the given node.
	 * @param parent the node to be detached
	 */
	@Override
	public void detachFrom(EventHandler<? extends T, U> parent) {
		synchronized (routes) {
			while (routes.values().remove(parent)) {}
		}
	}

}
