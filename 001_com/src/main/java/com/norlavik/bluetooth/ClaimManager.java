package com.norlavik.bluetooth;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.norlavik.bluetooth.packets.ClaimEvent;
import com.norlavik.bluetooth.packets.types.claim.ClaimPriority;
import com.norlavik.events.EventDispatcher;
import com.norlavik.events.EventHandler;
import com.norlavik.events.EventTarget;
import com.norlavik.events.Timestamped;
import com.norlavik.pipeline.DataSource;
import com.norlavik.radio.PacketWriter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

/**
 * Arbiter of the scan priority. Each PriorityClaim wants a priority; the registered producers run
 * at the strongest one among the active claims, OFF while there is none. The producers' events go
 * to the event hub, and the ClaimEvents with which they confirm a priority are passed on to the
 * priority listeners.
 */
public enum ClaimManager {
	INSTANCE;

	/**
	 * Runs the waits of PriorityClaim.requestPriority.
	 */
	static final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(
			new ThreadFactoryBuilder().setNameFormat("ClaimManager-%d").setDaemon(true).build()));

	private final EventDispatcher<Timestamped, ClaimEvent> hub = new EventDispatcher<Timestamped, ClaimEvent>();
	private final Collection<PriorityClaim> claims = new CopyOnWriteArraySet<PriorityClaim>();
	private final List<PriorityListener> priorityListeners = new CopyOnWriteArrayList<PriorityListener>();
	/**
	 * Producer whose events go to the hub → producer that is given the claims.
	 */
	private final Map<Producer, Producer> producers = new ConcurrentHashMap<Producer, Producer>();

	private ClaimManager() {
		hub.attachTo(new EventHandler<ClaimEvent, ClaimEvent>() {
			@Override
			public boolean handle(ClaimEvent confirmation) {
				for (PriorityListener listener : priorityListeners) {
					listener.onPriorityChanged(confirmation.getPriority());
				}
				return true;
			}
		}, ClaimEvent.class);
		// only the out-of-band stream sends to the hub: the priority its clients ask for
		hub.getInterceptors().add(new ClaimHandler<Timestamped, ClaimEvent>() {
			@Override
			public ClaimEvent register(ClaimEvent request, EventHandler<? extends Timestamped, ClaimEvent> stream) {
				setOobPriority(request.getPriority());
				return null;
			}

			@Override
			public void unregister(ClaimEvent request, EventHandler<? extends Timestamped, ClaimEvent> stream) {
			}
		});
	}

	/**
	 * True while the confirmed priority is weaker than the requested one.
	 */
	public static boolean isPending(ClaimPriority requested, ClaimPriority confirmed) {
		return confirmed.getLevel() > requested.getLevel();
	}

	public PriorityClaim claim(int reservedAge, ClaimPriority priority) {
		PriorityClaim claim = new PriorityClaim(reservedAge);
		claim.claimPriority = priority;
		claims.add(claim);
		refresh();
		return claim;
	}

	public void release(PriorityClaim claim) {
		claims.remove(claim);
		refresh();
	}

	public Collection<PriorityClaim> getClaims() {
		return claims;
	}

	public List<PriorityListener> getPriorityListeners() {
		return priorityListeners;
	}

	public EventTarget<Timestamped, ClaimEvent> getEventHub() {
		return hub;
	}

	/**
	 * Sends the strongest priority of the active claims to every producer.
	 */
	public synchronized void refresh() {
		ClaimPriority priority = strongest();
		for (Producer producer : producers.values()) {
			producer.onClaim(new ClaimEvent(priority), hub);
		}
	}

	/**
	 * The source's events go to the hub from now on, and the producer gets the current priority.
	 */
	public synchronized void register(Producer source, Producer producer) {
		source.register(hub, Timestamped.class);
		producers.put(source, producer);
		producer.onClaim(new ClaimEvent(strongest()), hub);
	}

	public synchronized void unregister(Producer source, Producer producer) {
		producers.remove(source);
		source.unregister(hub);
	}

	/**
	 * The out-of-band stream of the hub's events, and the claim of its remote clients.
	 */
	private DataSource<Timestamped, ClaimEvent> oob;
	private PriorityClaim oobClaim;

	/**
	 * Opens (true) or closes (false) the out-of-band stream; returns it, null once closed.
	 */
	public synchronized DataSource<Timestamped, ClaimEvent> setOobEnabled(boolean enabled) {
		if (oob != null) {
			hub.detachFrom(oob);
			oob = null;
			setOobPriority(ClaimPriority.PRIORITY_OFF);
		}
		if (enabled) {
			oob = new DataSource<Timestamped, ClaimEvent>(new PacketWriter());
			oob.addChild(hub, Timestamped.class);
		}
		return oob;
	}

	/**
	 * The strongest priority the remote clients of the stream ask for becomes the stream's claim.
	 */
	private synchronized void setOobPriority(ClaimPriority priority) {
		if (oobClaim != null) {
			release(oobClaim);
		}
		oobClaim = priority == ClaimPriority.PRIORITY_OFF ? null : claim(0, priority);
	}

	private ClaimPriority strongest() {
		ClaimPriority strongest = ClaimPriority.PRIORITY_OFF;
		for (PriorityClaim claim : claims) {
			if (claim.claimPriority.getLevel() < strongest.getLevel()) {
				strongest = claim.claimPriority;
			}
		}
		return strongest;
	}
}
