/*
 * Fetches map tile bitmaps from a service over Messengers and hands the decoded bitmaps to
 * callbacks of each requester. Every TileRequester adds a weak reference to the static instances
 * map and keeps its own pendingTiles set; a request goes to the service only for the first
 * requester asking for a tile, and a cancel only when the last one drops it. Replies arrive on
 * TileMessageHandler on the main looper, which queues file paths for the shared BitmapLoader
 * thread or reports errors. The loader decodes each file once and gives the same Bitmap to every
 * requester still waiting. setServiceMessenger must run before any request is sent.
 */
package com.norlavik.library;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavik.library.model.TileKey;
import com.norlavik.service.MessageType;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileRequester {

	private static final Logger LOG = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());

	public static interface TileRequestCallback extends IndoorsError {
		public void tileFinished(TileKey tile, Bitmap bmp);
	}

	/**
	 * Shared by every decode on the loader thread; RGB_565 uses two bytes per pixel and has no
	 * alpha.
	 */
	private static final Options decodeOptions = new Options();

	/**
	 * Replies for all requesters come back through this one Messenger, so they are matched to
	 * requesters by tile key, not by sender.
	 */
	private static final Messenger replyMessenger;
	private static Messenger serviceMessenger;
	private static Messenger mainListener;
	/**
	 * Used as a concurrent set of weakly held requesters; the Object values are ignored. Every
	 * loop over it removes entries whose requester has been collected.
	 */
	private static final ConcurrentHashMap<WeakReference<TileRequester>, Object> instances;
	private static BitmapLoader loader;

	static {
		decodeOptions.inPreferredConfig = Config.RGB_565;
		instances = new ConcurrentHashMap<WeakReference<TileRequester>, Object>();
		replyMessenger = new Messenger(new TileMessageHandler());
	}

	private static class TileMessageHandler extends Handler {
		public TileMessageHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Set before reading "tile" so TileKey can be unparcelled.
			bundle.setClassLoader(TileKey.class.getClassLoader());
			if (msg.what == MessageType.CLIENT_GET_TILEBITMAP.ordinal()) {
				// A success reply carries only a file path; the loader thread decodes it, not this
				// main-thread handler.
				loader.enqueue((TileKey) bundle.getParcelable("tile"), bundle.getString("bitmapLocation"));
			} else if (msg.what == MessageType.CLIENT_ERROR.ordinal()) {
				// The error goes to each requester that still had the tile pending, and the tile
				// leaves its set, so the loader will not call tileFinished for it later.
				for (Iterator<WeakReference<TileRequester>> i = instances.keySet().iterator(); i.hasNext(); ) {
					WeakReference<TileRequester> ref = i.next();
					TileRequester requester = ref.get();
					if (requester == null) {
						instances.remove(ref);
						continue;
					}
					synchronized (requester.pendingTiles) {
						if (requester.pendingTiles.remove(bundle.getParcelable("tile"))) {
							requester.callback.onError((IndoorsException) msg.getData().getSerializable("error"));
						}
					}
				}
			}
		}
	}

	/**
	 * Must run before requestTile or cancelTile; mainListener is attached to each outgoing
	 * message.
	 */
	static void setServiceMessenger(Messenger serviceMessenger, Messenger listener) {
		TileRequester.serviceMessenger = serviceMessenger;
		TileRequester.mainListener = listener;
	}

	private final TileRequestCallback callback;
	/**
	 * Tiles this requester asked for that are not yet finished, failed or cancelled; guarded by
	 * its own monitor, because callers, the main-thread handler and the loader all change it.
	 */
	private final HashSet<TileKey> pendingTiles = new HashSet<TileKey>();

	/**
	 * Starts a new loader thread when none exists yet or the current one reports not running.
	 */
	TileRequester(TileRequestCallback callback) {
		this.callback = callback;
		instances.put(new WeakReference<TileRequester>(this), new Object());
		if (loader == null || !loader.running) {
			loader = new BitmapLoader();
			loader.start();
		}
	}

	/**
	 * Request the bitmap for the given TileKey.
	 *
	 * @param tileKey the tile to request.
	 * @see {@link TileRequestCallback}
	 */
	public void requestTile(TileKey tileKey) {
		// Holds a shared class lock and this requester's lock while taking the other requesters'
		// locks one at a time.
		synchronized (TileRequester.class) {
		synchronized (pendingTiles) {
			// A repeated request from the same requester is dropped, so one request cannot produce
			// two callbacks.
			if (pendingTiles.contains(tileKey)) {
				LOG.debug("discarding duplicate pending request for tile {}", tileKey);
				return;
			}
			pendingTiles.add(tileKey);
			// If another live requester already has the tile pending, its service request will
			// also serve this one, so nothing is sent. Example: A requests tile T and a message
			// goes out; B then requests T, adds it and returns here; when the reply arrives the
			// loader calls both A and B.
			for (Iterator<WeakReference<TileRequester>> i = instances.keySet().iterator(); i.hasNext(); ) {
				WeakReference<TileRequester> ref = i.next();
				TileRequester requester = ref.get();
				if (requester == null) {
					instances.remove(ref);
					continue;
				}
				synchronized (requester.pendingTiles) {
					if (requester == this) {
						continue;
					} else if (requester.pendingTiles.contains(tileKey)) {
						return;
					}
				}
			}
			Message serviceMsg = Message.obtain(null, MessageType.SERVICE_GET_TILEBITMAP.ordinal());
			Bundle data = new Bundle();
			data.putParcelable("tile", tileKey);
			data.putParcelable("mainListener", mainListener);
			serviceMsg.replyTo = replyMessenger;
			serviceMsg.setData(data);
			try {
				serviceMessenger.send(serviceMsg);
			} catch (RemoteException e) {
				// On a failed send the tile leaves the pending set again, so a later requestTile
				// retries it.
				pendingTiles.remove(tileKey);
				e.printStackTrace();
			}
		}
		}
	}

	/**
	 * Cancel the request for a tile
	 *
	 * @param tileKey the tile the request should be canceled for
	 */
	public void cancelTile(TileKey tileKey) {
		synchronized (TileRequester.class) {
		synchronized (pendingTiles) {
			// Nothing is done if this requester did not have the tile pending.
			if (pendingTiles.contains(tileKey)) {
				pendingTiles.remove(tileKey);
			} else {
				return;
			}
			// The service cancel is sent only when no other requester still waits for the tile;
			// for example, if A and B both wait for T and A cancels, B keeps waiting and no
			// message goes out.
			for (Iterator<WeakReference<TileRequester>> i = instances.keySet().iterator(); i.hasNext(); ) {
				WeakReference<TileRequester> ref = i.next();
				TileRequester requester = ref.get();
				if (requester == null) {
					instances.remove(ref);
					continue;
				}
				synchronized (requester.pendingTiles) {
					if (requester.pendingTiles.contains(tileKey)) {
						return;
					}
				}
			}
			Message serviceMsg = Message.obtain(null, MessageType.SERVICE_CANCEL_TILEBITMAP.ordinal());
			Bundle data = new Bundle();
			data.putParcelable("tile", tileKey);
			data.putParcelable("mainListener", mainListener);
			serviceMsg.replyTo = replyMessenger;
			serviceMsg.setData(data);
			try {
				serviceMessenger.send(serviceMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		}
	}

	/**
	 * Background thread that turns queued file paths into bitmaps for waiting requesters.
	 */
	private static class BitmapLoader extends Thread {

		private static class LoadRequest {
			TileKey tileKey;
			String bitmapPath;

			LoadRequest(TileKey tileKey, String bitmapPath) {
				this.tileKey = tileKey;
				this.bitmapPath = bitmapPath;
			}
		}

		private volatile boolean running = true;
		private BlockingQueue<LoadRequest> queue;

		/**
		 * The queue has no set capacity, so add throws IllegalStateException only if the default
		 * limit is reached; such a tile is logged and skipped.
		 */
		void enqueue(TileKey tileKey, String bitmapPath) {
			try {
				queue.add(new LoadRequest(tileKey, bitmapPath));
			} catch (IllegalStateException e) {
				LOG.debug("can't process tile " + tileKey.toString() + " queue full");
			}
		}

		BitmapLoader() {
			super("BitmapLoader");
			queue = new LinkedBlockingQueue<LoadRequest>();
		}

		@Override
		public void run() {
			while (running) {
				try {
					// Blocks until a reply has been enqueued.
					LoadRequest loadRequest = queue.take();
					// Takes the tile out of each requester still waiting for it before decoding; a
					// tile cancelled or failed in the meantime is in no set and is not decoded.
					HashSet<TileRequester> requesters = new HashSet<TileRequester>();
					for (Iterator<WeakReference<TileRequester>> i = instances.keySet().iterator(); i.hasNext(); ) {
						WeakReference<TileRequester> ref = i.next();
						TileRequester requester = ref.get();
						if (requester == null) {
							instances.remove(ref);
							continue;
						}
						synchronized (requester.pendingTiles) {
							if (requester.pendingTiles.contains(loadRequest.tileKey)) {
								requesters.add(requester);
								requester.pendingTiles.remove(loadRequest.tileKey);
							}
						}
					}
					if (requesters.size() > 0) {
						// Decoded once and shared; decodeFile returns null when the file cannot be
						// decoded, and that null is what the callbacks receive.
						Bitmap bitmap = BitmapFactory.decodeFile(loadRequest.bitmapPath, decodeOptions);
						for (TileRequester requester : requesters) {
							// Callbacks run on this loader thread, not on the main thread.
							requester.callback.tileFinished(loadRequest.tileKey, bitmap);
						}
					}
				} catch (InterruptedException e) {
					// An interrupt is printed and the loop keeps going while running is true.
					e.printStackTrace();
				}
			}
		}
	}

}
