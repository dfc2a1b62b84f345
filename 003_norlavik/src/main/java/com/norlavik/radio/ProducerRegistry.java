/*
 * Tracks which devices currently have a producer, from PRODUCER_ARRIVED and PRODUCER_LEFT events
 * read off the sample bus, and tells ListChangeListeners when the set of devices changes. It also
 * resolves ids to names through a chain of NameResolvers.
 */
package com.norlavik.radio;

import java.util.concurrent.CopyOnWriteArrayList;

import com.norlavik.pipeline.Sample;
import com.norlavik.bus.SampleBus;
import com.norlavik.bus.SampleListener;
import com.norlavik.radio.packet.PriorityPacket;
import com.norlavik.radio.packet.ProducerEventPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProducerRegistry {

	/**
	 * Copy-on-write lists let resolveName and notifyListeners iterate a snapshot while resolvers
	 * or listeners are added.
	 */
	private final CopyOnWriteArrayList<NameResolver> producers = 
			new CopyOnWriteArrayList<NameResolver>();
	private final CopyOnWriteArrayList<ListChangeListener> listeners =
			new CopyOnWriteArrayList<ListChangeListener>();

	/**
	 * Counts producers per device: a device with a Wi-Fi and a Bluetooth producer has count 2.
	 * Listeners hear of it only when the count goes 0 to 1 and 1 to 0.
	 */
	private com.google.common.collect.ConcurrentHashMultiset<String> knownDevices;

	private static final Logger logger = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	private final ProducerListener stateListener;

	final class ProducerListener extends SampleListener {

		private ProducerRegistry owner;

		private ProducerListener() {
			super();
			this.owner = ProducerRegistry.this;
		}

		@Override
		public final boolean handle(Sample sample) {
			final ProducerEventPacket event = (ProducerEventPacket) sample;
			String deviceId = event.getDeviceId();
			switch (event.type) {
			case PRODUCER_ARRIVED: {
				boolean known = owner.getKnownDevices().contains(deviceId);
				owner.getKnownDevices().add(deviceId);
				if (!known) {
					owner.notifyListeners();
				}
				break;
			}
			case PRODUCER_LEFT: {
				if (deviceId == null) {
					// Events without a device id are mapped back through the producer's source id.
					deviceId = ScanManager.INSTANCE.resolveDeviceId(event.getSourceId());
				}
				// remove returns false when the count is already zero.
				if (!owner.getKnownDevices().remove(deviceId)) {
					logger.warn("PRODUCER_LEFT for device that should not be there.");
					break;
				}
				// notify only when the last instance of the device has left
				if (!owner.getKnownDevices().contains(deviceId)) {
					owner.notifyListeners();
				}
				break;
			}
			default:
				// Other event types are reported as not handled.
				return false;
			}
			return true;
		}
	}

	/**
	 * The first resolver returning non-null wins; with none, the id itself is returned.
	 */
	public String resolveName(String id) {
		String result = null;
		for (NameResolver i : producers) {
			result = i.resolve(id);
			if (result != null) {
				return result;
			}
		}
		return result != null ? result : id;
	}

	public void addNameResolver(NameResolver resolver) {
		producers.add(resolver);
	}

	public void addListChangeListener(ListChangeListener listener) {
		listeners.add(listener);
	}

	private void notifyListeners() {
		for (ListChangeListener i : listeners) {
			i.onListChanged();
		}
	}

	ProducerRegistry(SampleBus<Sample, PriorityPacket> hub) {
		knownDevices = com.google.common.collect.ConcurrentHashMultiset.create();
		stateListener = new ProducerListener();
		// Subscribes only to ProducerEventPacket samples.
		stateListener.subscribe(hub, ProducerEventPacket.class);
	}

	public com.google.common.collect.ConcurrentHashMultiset<String> getKnownDevices() {
		return knownDevices;
	}
}
